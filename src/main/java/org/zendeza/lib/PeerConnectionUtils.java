/*
 * Builds the factory lazily on the first call that needs it: WebRTC is initialized with the
 * application context, then a Java audio module and encoders and decoders bound to the shared EGL
 * context are set up. The factory is kept for this instance. Tracks are made through that factory.
 * createVideoTrack also opens a camera and starts capture at 1280x720 and 30 fps; startCapture,
 * stopCapture and switchCam then act on that capturer and do nothing if no camera was found. A
 * second create call replaces the field references to sources, capturer and helper.
 */
package org.zendeza.lib;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Owns the WebRTC factory of one connection and the local camera and microphone sent to the
 * cloud phone. The EGL context is shared by the whole process, so the renderer and the video
 * decoders draw in the same context.
 */
public class PeerConnectionUtils {
    private static final String TAG = "PeerConnectionUtils";
    private static final int CAPTURE_WIDTH = 1280;
    private static final int CAPTURE_HEIGHT = 720;
    private static final int CAPTURE_FPS = 30;

    /**
     * One per process, made on the first getEglContext under the class lock, so every instance and
     * the renderer share one EGL context.
     */
    private static EglBase sEglBase;

    private PeerConnectionFactory mPeerConnectionFactory;
    private AudioSource mAudioSource;
    private VideoSource mVideoSource;
    private CameraVideoCapturer mCamCapture;
    private SurfaceTextureHelper mSurfaceTextureHelper;

    public static synchronized EglBase.Context getEglContext() {
        if (sEglBase == null) {
            sEglBase = EglBase.create();
        }
        return sEglBase.getEglBaseContext();
    }

    /** Loads WebRTC's native library on first use and builds the factory. */
    public PeerConnectionFactory getPeerConnectionFactory(Context context) {
        if (mPeerConnectionFactory == null) {
            // Must run before the builder, since it loads WebRTC's native library.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                    .builder(context.getApplicationContext())
                    .createInitializationOptions());
            AudioDeviceModule adm = JavaAudioDeviceModule.builder(context.getApplicationContext())
                    .createAudioDeviceModule();
            mPeerConnectionFactory = PeerConnectionFactory.builder()
                    .setAudioDeviceModule(adm)
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(getEglContext(), true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(getEglContext()))
                    .createPeerConnectionFactory();
            // The factory holds its own reference to the audio module, so this release only drops
            // the local one.
            adm.release();
        }
        return mPeerConnectionFactory;
    }

    public AudioTrack createAudioTrack(Context context, String id) {
        // A new source on each call, and the field keeps only the latest. The next line reads
        // mPeerConnectionFactory directly and relies on this call having created it.
        mAudioSource = getPeerConnectionFactory(context).createAudioSource(new MediaConstraints());
        return mPeerConnectionFactory.createAudioTrack(id, mAudioSource);
    }

    /** Opens the front or back camera and starts capturing into a new video track. */
    public VideoTrack createVideoTrack(Context context, String id, boolean front) {
        PeerConnectionFactory factory = getPeerConnectionFactory(context);
        mCamCapture = createCameraCapturer(context, front);
        // false marks a camera source rather than a screencast.
        mVideoSource = factory.createVideoSource(false);
        // With no camera the track is still made, but its source never gets frames.
        if (mCamCapture != null) {
            // Camera frames arrive as textures on a dedicated thread named CaptureThread, in the
            // shared EGL context.
            mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", getEglContext());
            mCamCapture.initialize(mSurfaceTextureHelper, context.getApplicationContext(), mVideoSource.getCapturerObserver());
            // The capture size is a request; the capturer picks the nearest format the camera
            // supports.
            mCamCapture.startCapture(CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS);
        }
        return factory.createVideoTrack(id, mVideoSource);
    }

    private CameraVideoCapturer createCameraCapturer(Context context, boolean front) {
        // Camera2 where the device supports it, otherwise Camera1 with texture capture (true).
        CameraEnumerator enumerator = Camera2Enumerator.isSupported(context)
                ? new Camera2Enumerator(context) : new Camera1Enumerator(true);
        for (String name : enumerator.getDeviceNames()) {
            // The first camera facing the requested way wins; with front=false that is the first
            // camera that is not front-facing.
            if (enumerator.isFrontFacing(name) == front) {
                // A null events handler means camera errors are not reported here.
                CameraVideoCapturer capturer = enumerator.createCapturer(name, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        Log.e(TAG, "no " + (front ? "front" : "back") + " camera");
        return null;
    }

    public void startCapture() {
        if (mCamCapture != null) {
            mCamCapture.startCapture(CAPTURE_WIDTH, CAPTURE_HEIGHT, CAPTURE_FPS);
        }
    }

    public void stopCapture() {
        if (mCamCapture != null) {
            try {
                mCamCapture.stopCapture();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void switchCam(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (mCamCapture != null) {
            // Moves to the next camera in the enumerator's order.
            mCamCapture.switchCamera(handler);
        }
    }
}
