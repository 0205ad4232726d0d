/*
 * Turns encoded frames from a camera capture and an audio decode worker into packets for a
 * StreamCallback: both feed one FrameListener, which copies each buffer and routes stream type 1
 * to H.264 handling and type 2 to ADTS framing. Video frames that begin with an SPS are split into
 * SPS, PPS and IDR parts, and the SPS and PPS are cached so they can be resent before later IDR
 * frames. All state is static and shared, and camera start and stop consult StateMachine's
 * internal, out and target states while serializing the capture lifecycle on a private lock.
 * Errors go through handleError, which reopens the camera on a background thread up to a bounded
 * number of attempts. When recording is enabled the same packets are also written to timestamped
 * .h264 and .aac files.
 */
package elvetia.gamebox;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 负责camera视频采集和音频数据的处理，并通过回调发送音视频数据
 */

public class CameraStreamer {
    /**
     * stopCamera and the capture creation in startCamera synchronize on this object rather than on
     * the class, so they do not wait on the synchronized static methods.
     */
    private static char[] lock = new char[0];

    /**
     * Context, config, preview and callback saved by openCameraInternal; restartCamera and the
     * delayed-stop thread reuse them to reopen the camera, and destroy clears them.
     */
    private static Context appContext;
    private static CameraConfig cameraConfig;
    private static TextureView previewView;

    private static boolean logEnabled;
    private static StreamCallback callback;

    /**
     * Set by startDecoder and cleared by closeAudioStream; while it is null, writeAdtsHeader
     * leaves the 7 header bytes zero.
     */
    private static EncodeInfo encodeInfo;
    private static DecodeWorker decodeWorker;

    private static  BufferedOutputStream videoStream;
    private static  BufferedOutputStream audioStream;
    private static boolean recordEnabled;

    /**
     * SPS and PPS split from the last frame that began with an SPS; resent ahead of each later IDR
     * frame and cleared by stopCamera.
     */
    private static byte[] spsBytes;
    private static byte[] ppsBytes;

    /**
     * Restart attempts since the last parsed SPS/PPS; restartCamera gives up once it exceeds 3,
     * and onVideoData resets it to 0.
     */
    private static int restartCount;

    /**
     * Set while a delayed-stop thread from stopCameraInternal is waiting, and checked before
     * another is started; volatile because several threads read and write it.
     */
    private static volatile boolean stopping;

    private static CameraCapture cameraCapture;

    /**
     * Overrides the counter restartCamera compares against 3, e.g. 0 allows four more attempts (0,
     * 1, 2 and 3 proceed, 4 fails).
     */
    public static void setRestartNum(int restartNum) {
        restartCount = restartNum;
    }

    static void stopCameraNow() {
        stopCamera();
    }

    /**
     * Shared by the camera capture and the decode worker. The buffer is copied from its current
     * position into a new array of exactly length bytes, so the handlers hold their own array.
     * Null buffers, non-positive lengths and stream types other than 1 and 2 are dropped.
     */
    private static FrameListener frameListener = new FrameListener() {
        @Override
        public void onFrame(int streamType, ByteBuffer byteBuffer, int offset, int length) {
            if (null == byteBuffer || length <= 0) {
                return;
            }

            byte[] datas = new byte[length];
            byteBuffer.get(datas);

            if (2 == streamType) {
                onAudioData(datas, offset, length);
            } else if (1 == streamType) {
                onVideoData(datas, offset, length);
            }
        }
    };

    public static void resetState () {
        StateMachine.setPaused(false);
        StateMachine.reset();
    }

    /**
     * Prefixes the payload with a 7-byte ADTS header whose length field covers header plus
     * payload, e.g. a 200-byte payload gives a 207-byte frame. A 2-byte payload is sent as type
     * 211 subtype 0, any other as subtype 1, and the frame is then recorded if enabled.
     */
    private static void onAudioData(byte[] datas, int offset, int length) {
        if (null == datas || datas.length <= 0) {
            return;
        }

        int adtsLen = 7;
        int aacLen = length + adtsLen;

        byte[] adtsFrame = new byte[aacLen];
        byte[] aacHead = new byte[adtsLen];

        writeAdtsHeader(aacHead, aacLen);

        System.arraycopy(aacHead, 0, adtsFrame, 0, adtsLen);
        System.arraycopy(datas, offset, adtsFrame, adtsLen, length);

        if (null != callback) {
            if (length == 2) {
                callback.sendAVData(211, 0, adtsFrame);
            } else {
                callback.sendAVData(211, 1, adtsFrame);
            }
        }

        writeToFile(2, adtsFrame);
    }

    /**
     * Type 2 goes to the audio stream, any other type to the video stream; a missing stream skips
     * the write, and write errors are only printed, so streaming continues.
     */
    private static void writeToFile(int streamType, byte[] data) {
        if (!recordEnabled) {
            return;
        }

        try {
            if (2 == streamType) {
                if (null != audioStream) {
                    audioStream.write(data, 0, data.length);
                }
            } else {
                if (null != videoStream) {
                    videoStream.write(data, 0, data.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans for the start code 00 00 00 01 followed by a NAL header of type 8 (PPS) and keeps the
     * last match, returning the index just before its start code, which is the last byte of the
     * preceding SPS. The loop stops 5 bytes short of the end so index+4 stays in range. With no
     * match, a null array or fewer than 6 bytes it returns 0, which onVideoData treats as not
     * found. Example: a PPS start code at index 20 gives 19.
     */
    private static int findPpsIndex(byte[] datas) {
        if (null == datas) {
            return 0;
        }

        int ppsStart;
        int maxStart = 0;
        int maxLen = datas.length - 5;

        for (ppsStart = 0; ppsStart < maxLen; ppsStart++) {
            if (datas[ppsStart] == 0
                    && datas[ppsStart + 1] == 0
                    && datas[ppsStart + 2] == 0
                    && datas[ppsStart + 3] == 1
                    && 8 == (datas[ppsStart + 4] & 0x1F)) {
                maxStart = ppsStart - 1;
            }
        }

        if (maxStart <= 5 && maxStart >= maxLen) {
            ppsStart = 0;
        } else {
            ppsStart = maxStart;
        }

        return ppsStart;
    }

    /**
     * Same scan for NAL type 5 (IDR), starting at ppsStart so the SPS and PPS are skipped; returns
     * the byte before the last IDR start code, or 0 if there is none.
     */
    private static int findIdrIndex(byte[] datas, int ppsStart) {
        if ( null == datas) {
            return 0;
        }

        int i;
        int iFrameStart = 0;
        int maxLen = datas.length - 5;

        for (i = ppsStart; i < maxLen; i++) {
            if (datas[i] == 0
                    && datas[i + 1] == 0
                    && datas[i + 2] == 0
                    && datas[i + 3] == 1
                    && 5 == (datas[i + 4] & 0x1F)) {
                iFrameStart = i - 1;
            }
        }

        if (iFrameStart <= 5 && iFrameStart >= maxLen) {
            i = 0;
        } else {
            i = iFrameStart;
        }
        return i;
    }

    /**
     * Classifies by the NAL type in byte 4, so each buffer is expected to start with a 4-byte
     * start code. Type 7 is split into SPS/PPS/IDR, type 5 goes out as an IDR, and anything else
     * as subtype 3, all under type 212 and only with a callback set; the whole buffer is recorded
     * regardless.
     */
    private static void onVideoData(byte[] datas, int offset, int length) {

        int spsLen;
        int ppsLen;
        int iLen;

        if (null != callback && null != datas && datas.length > 0) {
            if (7 == (datas[4] & 0x1F)) {
                int ppsStart = findPpsIndex(datas);
                if (ppsStart > 0) {
                    // Example: in a 1000-byte buffer with the PPS start code at 20 and the IDR
                    // start code at 28, ppsStart is 19, spsLen 20, idrIndex 27, ppsLen 27+1-20 = 8
                    // and iLen 1000-8-20 = 972.
                    spsLen = ppsStart + 1;
                    // Without an IDR the PPS is taken to run to the end of the buffer.
                    ppsLen = length - spsLen;

                    int idrIndex = findIdrIndex(datas, ppsStart);

                    if (idrIndex > 0) {
                        ppsLen = idrIndex + 1 - spsLen;
                        iLen = length - ppsLen - spsLen;
                    } else {
                        // No IDR follows, so only the SPS/PPS cache is refreshed and nothing is
                        // sent.
                        iLen = -1;
                    }

                    if (spsLen > 0 && ppsLen > 0) {
                        // A parsed SPS/PPS counts as a working camera, so the restart budget is
                        // refilled.
                        restartCount = 0;

                        spsBytes = new byte[spsLen];
                        System.arraycopy(datas, offset, spsBytes, 0, spsLen);

                        ppsBytes = new byte[ppsLen];
                        System.arraycopy(datas, offset + ppsStart + 1, ppsBytes, 0, ppsLen);

                        logDebug("handVideoData iFrameLen: " + iLen);

                        if (iLen > 0) {
                            byte[] iFrameBytes = new byte[iLen];

                            System.arraycopy(datas, offset + idrIndex + 1, iFrameBytes, 0, iLen);
                            // Sent in the order SPS, PPS, IDR as subtypes 0, 1 and 2.
                            callback.sendAVData(212, 0, spsBytes);
                            callback.sendAVData(212, 1, ppsBytes);
                            callback.sendAVData(212, 2, iFrameBytes);
                        }
                    }
                }
            } else if (5 == (datas[4] & 0x1F)) {
                // A standalone IDR is preceded by the cached SPS and PPS when both exist; after
                // stopCamera clears them, IDR frames go out alone until the next SPS frame.
                if (null != spsBytes && null != ppsBytes) {
                    callback.sendAVData(212, 0, spsBytes);
                    callback.sendAVData(212, 1, ppsBytes);
                }
                callback.sendAVData(212, 2, datas);
            } else {
                callback.sendAVData(212, 3, datas);
            }
        }
        writeToFile(1, datas);
    }

    /**
     * Pauses the decode worker and marks the state machine paused, so openCamera is ignored and
     * the delayed-stop thread does not reopen; the stop is internal and returns early if the app
     * already stopped the camera.
     */
    public static void pause() {
        if (null != decodeWorker) {
            decodeWorker.setPaused(true);
        }
        log("pause");
        StateMachine.setPaused(true);
        stopCameraInternal(true);
    }

    /**
     * Stops the decoder before the camera, then drops the saved context, config and callback, so
     * later restart attempts find them null and do not reopen.
     */
    public static synchronized void destroy() {
        stopDecoder();
        stopCameraFromApp();
        CameraUtil.reset();
        callback = null;
        appContext = null;
        cameraConfig = null;
    }

    /**
     * Synchronized on the class like closeAudioStream, so encodeInfo cannot be cleared between the
     * null check and its reads.
     */
    private static synchronized void writeAdtsHeader(byte[] packet, int packetLen) {
        if (null != encodeInfo) {
            int profile = 2;
            // Rates missing from sampleRateIndex's table map to index 11, the same as 8000 Hz.
            int freqIdx = sampleRateIndex(encodeInfo.sampleRate);
            int chanCfg = encodeInfo.channelCount;
            packet[0] = (byte) 0xFF;
            packet[1] = (byte) 0xF1;
            packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
            // The 13-bit frame length spans bytes 3 to 5; e.g. packetLen 207 adds 207>>11 = 0 to
            // byte 3, byte 4 gets (207 & 0x7FF)>>3 = 25, and byte 5 gets (207 & 7)<<5 = 224 plus
            // 0x1F.
            packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
            packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
            packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
            packet[6] = (byte) 0xFC;
        }
    }

    /**
     * Runs on a new thread after a 30 ms pause. Past 3 attempts it reports an error, sets internal
     * state 3 and stops the camera; otherwise it counts the attempt and, only if context, config
     * and callback are still set, stops and reopens the camera.
     */
    public static synchronized void restartCamera(String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (restartCount > 3) {
                    if (null != callback) {
                        callback.onErr("restartCamera 3 times failed");
                    }
                    StateMachine.setInternalState(3);
                    stopCameraNow();
                    return;
                }

                log("restart Camera start sRestartNum: " + restartCount);

                restartCount++;

                if (null != appContext
                        && null != cameraConfig
                        && null != callback) {
                    // stopCameraNow leaves internal state 5, which startCamera requires before it
                    // opens again.
                    stopCameraNow();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Out state 4 is what an app stop records; with 4 or 5 the restart leaves the
                    // camera closed and sets internal state 3.
                    if (4 == StateMachine.getOutState()
                            || 5 == StateMachine.getOutState()) {
                        StateMachine.setInternalState(3);
                    } else {
                        boolean changeType = false;
                        // An error message containing this phrase restarts the capture with
                        // changeDecodeType true.
                        if (null != message && message.contains("need change encode type")) {
                            changeType = true;
                        }
                        startCamera(appContext, cameraConfig, changeType, previewView, callback);
                    }
                }
                log("restart Camera end");
            }
        }).start();
    }

    /**
     * Only clears the paused flag and resumes the decoder; the camera is reopened by openCamera or
     * by a pending delayed stop that sees target state 2.
     */
    public static void resume() {
        log("resume");
        StateMachine.setPaused(false);
        if (null != decodeWorker) {
            decodeWorker.setPaused(false);
        }
    }

    /**
     * Asks the worker to quit, waits at most 2 s for its thread, releases it even if the wait
     * timed out, then closes the audio recording and clears encodeInfo.
     */
    public static void stopDecoder() {
        if (null != decodeWorker) {
            decodeWorker.quit();
            try {
                decodeWorker.join(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                decodeWorker.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeAudioStream();
            decodeWorker = null;
        }
    }

    private static synchronized void closeAudioStream() {
        if (null != audioStream) {
            try {
                audioStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reference is cleared even when close fails, so a new recording can be
                // opened.
                audioStream = null;
            }
        }
        encodeInfo = null;
    }

    private static void closeVideoStream() {
        if (null != videoStream) {
            try {
                videoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                videoStream = null;
            }
        }
    }

    /**
     * Returns at once if internal state is already 5. Holds state 4 while the capture is released
     * and the video file closed, then sets 5, which startCamera waits for.
     */
    private static void stopCamera() {
        synchronized (lock) {
            if (5 == StateMachine.getInternalState()) {
                return;
            }

            log("camera stopCamera start mCamera2Handler = " + cameraCapture);

            StateMachine.setInternalState(4);
            if (null != cameraCapture) {
                cameraCapture.release();
                cameraCapture = null;
            }

            closeVideoStream();

            // Cleared so parameter sets from this session are not resent in the next one.
            spsBytes = null;
            ppsBytes = null;
            previewView = null;
            StateMachine.setInternalState(5);
            log("camera stopCamera end");
        }
    }

    /**
     * Prefers the app's external files directory; if that is null or throws, falls back to a path
     * built from the package name. A trailing slash is added so callers can append subdirectories,
     * and without a context the result is null.
     */
    public static String getRecordDir() {
        String recordDir = null;
        if (null != appContext) {
            try {
                recordDir = appContext.getExternalFilesDir(null).getPath();
            } catch (Exception e) {
            }

            if (null == recordDir) {
                recordDir = "/sdcard/Android/data/" + appContext.getPackageName() + "/files/";
            }

            if (null != recordDir && !recordDir.endsWith("/")) {
                recordDir = recordDir + "/";
            }
        }
        return recordDir;
    }

    /**
     * Does nothing unless recordEnabled is already set for this stream. Type 2 opens
     * audio/audio_<time>.aac, any other type video/video_<time>.h264 under getRecordDir, with time
     * in the pattern yyyyMMdd_HHmmss. Creation errors are printed and leave the stream null, so
     * writeToFile skips it.
     */
    private static void openRecordFile(int streamType) {
        if (recordEnabled) {
            String recordDir = getRecordDir();
            String videoDir = recordDir + "video/";
            if (2 == streamType) {
                videoDir = recordDir + "audio/";
            }

            File fileDir = new File(videoDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = simpleDateFormat.format(new Date());

            String videoFileName = videoDir + "video_" + time + ".h264";

            if (2 == streamType) {
                videoFileName = videoDir + "audio_" + time + ".aac";
            }

            File videoFile = new File(videoFileName);
            if (!videoFile.exists()) {
                try {
                    videoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                if (2 == streamType) {
                    audioStream = new BufferedOutputStream(new FileOutputStream(videoFile));
                } else {
                    videoStream = new BufferedOutputStream(new FileOutputStream(videoFile));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored while paused; as an app call it records out state 2 before starting.
     */
    public static synchronized void openCamera(Context context, CameraConfig camConfig, TextureView textureView, StreamCallback avDataCallback) {
        if (!StateMachine.isPaused()) {
            openCameraInternal(context, camConfig, textureView, avDataCallback, false);
        }
    }

    /**
     * auto false records the app's open as out state 2; the target state becomes 2 either way,
     * which the delayed-stop thread checks to reopen after stopping. The arguments are saved for
     * restarts before startCamera runs.
     */
    private static synchronized void openCameraInternal(Context context, CameraConfig camConfig, TextureView textureView, StreamCallback avDataCallback, boolean auto) {
        if (!auto) {
            StateMachine.setOutState(2);
        }

        StateMachine.setTargetState(2);

        CameraUtil.reset();
        previewView = textureView;
        cameraConfig = camConfig;
        appContext = context;
        callback = avDataCallback;
        startCamera(context, camConfig, false, textureView, avDataCallback);
    }

    /**
     * Proceeds only from internal state 5, which stopCamera sets at its end, or 1. Under the lock
     * a capture is created only if none exists, so a repeated call while one is open does nothing;
     * internal state becomes 2 before configure and start.
     */
    public static void startCamera(Context context, CameraConfig camConfig, boolean changeDecodeType, TextureView textureView, StreamCallback avDataCallback) {
        log("internalOpenCamera internalState：" + StateMachine.getInternalState()
                + ", outState: " + StateMachine.getOutState());
        new RuntimeException("print stacktrace").printStackTrace();
        if (5 != StateMachine.getInternalState() && 1 != StateMachine.getInternalState()) {
            return;
        }

        synchronized (lock) {
            if (null != camConfig) {
                if (null == cameraCapture) {
                    StateMachine.setInternalState(2);
                    cameraCapture = new CameraCapture(changeDecodeType, textureView);
                    cameraCapture.setFrameListener(frameListener);
                    // Must be set before openRecordFile, which checks it.
                    recordEnabled = camConfig.recordEnabled;
                    openRecordFile(1);
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    cameraCapture.configure(cameraManager, camConfig);
                    cameraCapture.start();
                }
            }
        }
    }

    /**
     * Null info is ignored. Any running worker is stopped first, which also closes the audio file
     * and clears encodeInfo, so encodeInfo is assigned after it. The audio file is opened before
     * the worker starts so its first frames can be recorded.
     */
    public static void startDecoder(Context context, EncodeInfo info, StreamCallback avDataCallback) {
        if (null != info) {
            stopDecoder();
            appContext = context;
            encodeInfo = info;
            recordEnabled = info.recordEnabled;
            callback = avDataCallback;
            decodeWorker = new DecodeWorker(info);
            decodeWorker.setFrameListener(frameListener);
            openRecordFile(2);
            decodeWorker.start();
            decodeWorker.startWork();
        }
    }

    /**
     * Like log, but also requires logEnabled.
     */
    public static void logDebug(String msg) {
        if (logEnabled && null != callback) {
            callback.log(msg);
        }
    }

    public static void log(String msg) {
        if (null != callback) {
            callback.log(msg);
        }
    }

    /**
     * Logs through the callback when there is one, then always schedules restartCamera with the
     * message, whose wording can ask for a change of decode type.
     */
    public static void handleError(Exception e, String message) {
        if (null != callback) {
            if (null == e) {
                callback.log(message);
            }
            callback.log(e, message);
        }

        log("handlerLog restartCamera");
        restartCamera(message);
    }

    /**
     * auto false records the app's intent as out state 4. An internal stop after the app's own
     * stop has nothing left to stop and returns.
     */
    private static synchronized void stopCameraInternal(boolean auto) {
        log("stopCamera internalState：" + StateMachine.getInternalState()
                + ", outState: " + StateMachine.getOutState()
                + "，isInternalCall： " + auto);

        if (!auto) {
            StateMachine.setOutState(4);
        }

        if (auto && 4 == StateMachine.getOutState()) {
            return;
        }

        StateMachine.setTargetState(4);

        // While the camera is still starting (internal state 2) the stop is deferred to a thread
        // that polls every 50 ms for up to 30 s until the state leaves 2 or the app opens again
        // (out state 2); otherwise the camera stops at once and the target state becomes 5.
        if (2 == StateMachine.getInternalState()) {
            if (!stopping) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        stopping = true;
                        int delayMax = 30000;
                        int delayStep = 50;
                        int delay = 0;

                        while (2 == StateMachine.getInternalState()
                                && delay < delayMax
                                && stopping
                                && 2 != StateMachine.getOutState()) {
                            try {
                                Thread.sleep(delayStep);
                                delay += delayStep;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // After the wait the camera is stopped; if an open arrived meanwhile the
                        // target stays 2 and, when not paused, the camera is started again with
                        // the saved arguments.
                        if (stopping) {
                            stopCameraNow();
                            if (2 != StateMachine.getTargetState()) {
                                StateMachine.setTargetState(5);
                            }
                            stopping = false;
                            if (2 == StateMachine.getTargetState()
                                    && !StateMachine.isPaused()) {
                                log("need startCamera");

                                if (null != appContext && null != cameraConfig && null != callback) {
                                    startCamera(appContext, cameraConfig, false, previewView, callback);
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            stopCamera();
            StateMachine.setTargetState(5);
        }
    }

    /**
     * App stop: records out state 4, so later internal stops return early.
     */
    public static synchronized void stopCameraFromApp() {
        stopCameraInternal(false);
    }

    /**
     * Maps a sample rate in Hz to the 4-bit ADTS sampling-frequency index, e.g. 44100 gives 4;
     * unlisted rates fall back to 11, the index for 8000.
     */
    public static int sampleRateIndex(int freq) {
        switch (freq) {
            case 96000:
                return 0;
            case 88200:
                return 1;
            case 64000:
                return 2;
            case 48000:
                return 3;
            case 44100:
                return 4;
            case 32000:
                return 5;
            case 24000:
                return 6;
            case 22050:
                return 7;
            case 16000:
                return 8;
            case 12000:
                return 9;
            case 11025:
                return 10;
            case 8000:
                return 11;
            case 7350:
                return 12;
            default:
                return 11;
        }
    }

}
