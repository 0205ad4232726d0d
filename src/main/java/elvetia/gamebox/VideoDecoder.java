/*
 * Wraps an Android MediaCodec video decoder that renders to a Surface, with input queued from the
 * caller's thread and output drained on a dedicated thread. startDecoding creates, configures and
 * starts the codec, then starts the output thread; decodeFrame queues compressed frames while the
 * flowing flag is set. The output thread loops on drainOutput while decoding is true, idling when
 * paused, and releases the codec itself once decoding is cleared by release or by a drain failure.
 * Subclasses supply the MediaFormat through createFormat, and progress and failures go to a
 * DecodeListener.
 */
package elvetia.gamebox;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.baidu.armvm.videodecoder.VideoDecodeStatus;

import java.nio.ByteBuffer;

public abstract class VideoDecoder {

    private int colorFormat = -1;
    private Surface surface;
    private String codecName;
    private final String mimeType;

    protected MediaCodec codec;
    private Thread outputThread;
    /**
     * decoding keeps the output thread alive; flowing gates input in decodeFrame and draining in
     * the output loop. Both are volatile because they are written and read on different threads.
     */
    protected volatile boolean decoding;
    private volatile boolean flowing;
    private volatile boolean inputReady;
    /**
     * Set on the output thread by a drain or release failure and consumed by releaseDecoder.
     */
    private volatile Exception decodeError;

    protected DecodeListener listener;
    /**
     * Created on the output thread when it starts and cleared in releaseCodec.
     */
    private ThreadUtil.Gate outputGate;

    /**
     * Keeps onFirstFrame to at most one call per instance.
     */
    private boolean firstFrameSent = false;

    /**
     * With no codec name but a MIME type, CodecUtil picks the codec name and color format; if no
     * codec is found both stay as passed, and startDecoding then creates a decoder by MIME type.
     */
    public VideoDecoder(String sCodec, String sMimeType, int iColor, DecodeListener listener) {
        flowing = false;
        inputReady = false;
        codecName = sCodec;
        mimeType = sMimeType;
        colorFormat = iColor;
        this.listener = listener;
        if (TextUtils.isEmpty(sCodec) && !TextUtils.isEmpty(sMimeType)) {
            MediaCodecInfo info = CodecUtil.findCodecInfo(sMimeType);
            if (info != null) {
                codecName = info.getName();
                MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(sMimeType);
                capabilities.getVideoCapabilities().getSupportedHeights();
                colorFormat = CodecUtil.selectColorFormat(CodecUtil.colorFormats, capabilities);
            }
        }
        decoding = false;
        flowing = false;
    }


    /**
     * Runs on the output thread after its loop ends. Stop or release failures are stored for
     * releaseDecoder and reported as 100044; the gate is detached either way.
     */
    private void releaseCodec() {
        outputGate.checkThread();
        Log.d("AVideoDecoder", "Releasing MediaCodec on output thread");
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            decodeError = e;
            if (this.listener != null) {
                this.listener.onError(100044, e);
            }
        } finally {
            outputGate.detachThread();
            outputGate = null;
        }
        Log.d("AVideoDecoder", "Release on output thread done");
    }

    /**
     * Clears decoding, then waits up to 5 s for the output thread to release the codec. Returns
     * TIMEOUT or ERROR (also for an earlier drain error) accordingly. The codec and thread
     * references are cleared on every path once an output thread exists.
     */
    private VideoDecodeStatus releaseDecoder() {

        VideoDecodeStatus status = VideoDecodeStatus.OK;
        if (outputThread == null) {
            Log.d("AVideoDecoder", "release: Decoder is not running.");
            return status;
        }

        try {
            decoding = false;
            if (!ThreadUtil.join(outputThread, 5000L)) {
                Log.e("AVideoDecoder", "Media decoder release timeout", new RuntimeException());
                return VideoDecodeStatus.TIMEOUT;
            }

            if (decodeError != null) {
                Log.e("AVideoDecoder", "Media decoder release error", new RuntimeException(decodeError));
                decodeError = null;
                return VideoDecodeStatus.ERROR;
            }
        } finally {
            codec = null;
            outputThread = null;
        }

        return status;
    }


    /**
     * Only toggles flowing: decodeFrame returns PAUSE and the output loop sleeps in 200 ms steps,
     * while the codec stays configured.
     */
    public void pause() {
        flowing = false;
    }

    /**
     * Waits for the output thread through releaseDecoder before dropping the listener, so
     * callbacks during the final drain and codec release can still reach it; flowing false makes
     * later decodeFrame calls return PAUSE.
     */
    public VideoDecodeStatus release() {
        VideoDecodeStatus status = releaseDecoder();
        if (surface != null) {
            surface = null;
        }
        listener = null;
        flowing = false;
        return status;
    }

    public void resume() {
        flowing = true;
    }

    protected void drainOutput() {
        outputGate.checkThread();

        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 100 ms. INFO_OUTPUT_FORMAT_CHANGED means the output format changed. Other
            // negative indices are only logged.
            int index = codec.dequeueOutputBuffer(bufferInfo, 100000L);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (this.listener != null) {
                    this.listener.onFrameChanged(codec.getOutputFormat());
                }
            } else if (index < 0) {
                Log.v("AVideoDecoder", "dequeueOutputBuffer returned " + index);
            } else {
                // Width and height are read from the output format when the first buffer arrives.
                if (!firstFrameSent && this.listener != null) {
                    MediaFormat outputFormat = codec.getOutputFormat();
                    this.listener.onFirstFrame(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                            outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                    firstFrameSent = true;
                }
                // true renders the buffer to the configured surface.
                codec.releaseOutputBuffer(index, true);
                // Subtracts the buffer's presentation timestamp, as queued from decodeFrame's
                // ptsTime, from the current time in milliseconds.
                int decodeTime = (int) (System.currentTimeMillis() - bufferInfo.presentationTimeUs);
               if (this.listener != null) {
                   this.listener.collectDecodeTime(decodeTime);
               }
            }
        } catch (Exception e) {
            // Any failure ends the loop, so the output thread goes on to release the codec. Input
            // stops too, and release() reports the failure as ERROR.
            decoding = false;
            flowing = false;
            decodeError = e;
            if (this.listener != null) {
                this.listener.onError(100043, e);
            }
        }
    }


    /**
     * Subclasses build the format passed to configure; mimeType is the one given to the
     * constructor.
     */
    public abstract MediaFormat createFormat(String mimeType, int width, int height);

    /**
     * Returns FALLBACK_SOFTWARE if an output thread already exists. Checked exceptions from codec
     * creation are rethrown unchecked, after a codec that was already created is released.
     */
    public VideoDecodeStatus startDecoding(Surface surface, int width, int height) {
        try {
            if (surface == null) {
                Log.e("AVideoDecoder", "initDecode called while the surface is null");
                return VideoDecodeStatus.ERR_SURFACE_NULL;
            }
            this.surface = surface;
            if (this.outputThread != null) {
                Log.e("AVideoDecoder", "initDecode called while the codec is already running");
                return VideoDecodeStatus.FALLBACK_SOFTWARE;
            }

            // A codec name takes precedence over the MIME type.
            if (!TextUtils.isEmpty(codecName)) {
                codec = MediaCodec.createByCodecName(codecName);
            } else if (!TextUtils.isEmpty(mimeType)) {
                codec = MediaCodec.createDecoderByType(mimeType);
            }
            if (this.listener != null) {
                this.listener.onDecodeName(codec.getName());
            }
            MediaFormat format = createFormat(this.mimeType, width, height);
            codec.configure(format, surface, null, 0);
            codec.start();
            // The flags are set before the thread starts so its loop does not exit at once.
            decoding = true;
            flowing = true;
            outputThread = createOutputThread();
            outputThread.start();
            Log.d("AVideoDecoder", "initDecodeInternal done");
            return VideoDecodeStatus.OK;
        } catch (Throwable t) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns PAUSE until startDecoding succeeds and after pause, release or a drain failure, so
     * codec is not touched then. Waits up to 500 ms for an input buffer and returns ERROR,
     * dropping the frame, when none is free or the frame exceeds its capacity; otherwise the whole
     * array is queued with flags 0.
     */
    public VideoDecodeStatus decodeFrame(byte[] datas, long ptsTime) {
        if (!flowing) {
            return VideoDecodeStatus.PAUSE;
        }

        int bufferId = codec.dequeueInputBuffer(500000L);
        if (bufferId < 0) {
            Log.e("AVideoDecoder", "decode() - no HW buffers available; decoder falling behind");
            return VideoDecodeStatus.ERROR;
        } else {
            ByteBuffer buffer = codec.getInputBuffers()[bufferId];
            if (buffer.capacity() < datas.length) {
                Log.e("AVideoDecoder", "decode() - HW buffer too small");
                return VideoDecodeStatus.ERROR;
            } else {
                buffer.put(datas);
                this.codec.queueInputBuffer(bufferId, 0, datas.length, ptsTime, 0);
                return VideoDecodeStatus.OK;
            }
        }
    }

    /**
     * The gate is created on this thread, so drainOutput and releaseCodec, which check it, run
     * here. While paused it sleeps 200 ms per turn instead of draining.
     */
    private Thread createOutputThread() {
        return new Thread("AndroidVideoDecoder.outputThread") {
            @Override
            public void run() {
                outputGate = new ThreadUtil.Gate();
                while (decoding) {
                    if (!flowing) {
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    drainOutput();
                }
                releaseCodec();
            }
        };
    }

    // Rethrows checked exceptions (e.g. from MediaCodec creation) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged and no value is
        // ever returned; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

}
