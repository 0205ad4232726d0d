/*
 * Drives one remote cloud phone session through one of three back ends, chosen by the type string
 * passed to the constructor. "baiduyun" delegates to a gamebox DeviceControl, and "txyun" uses a
 * TcrSession shown in a TcrRenderView. Any other type runs a WebRTC peer connection signalled over
 * CloudPhoneSocket, where the data channel carries keys, clipboard text, camera commands and
 * files. startCloudPhone must run first, because it stores the activity, container id, callback
 * and credentials that later calls read. Most public methods branch on the type string, and
 * close() tears down the WebRTC state. A separate set of helpers encodes camera preview frames to
 * H.264 with MediaCodec.
 */
package org.zendeza;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.mci.base.bean.AVEncodeParamsBean;
import com.tencent.tcr.sdk.api.CustomDataChannel;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.data.ScreenConfig;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.yd.elvetia.gameboxlib.APICallback;
import com.yd.elvetia.gameboxlib.GamePadKey;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.zendeza.control.ControlMessage;
import org.zendeza.event.ControlEvent;
import org.zendeza.lib.PeerConnectionUtils;
import org.zendeza.view.MySurfaceViewRenderer;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * Implements Camera.PreviewCallback so that preview frames from an opened Camera reach
 * onPreviewFrame, which passes them to encoderH264.
 */
public class DeviceControlImpl extends DeviceControl implements Camera.PreviewCallback {

    private boolean isRun;
    private final String TAG = "DeviceControlImpl";
    private Activity mActivity;
    private int mContainerId;
    private String mType;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Holds every local ICE candidate gathered by the observer. onMessageOnline replays the whole
     * list, and close() empties it.
     */
    private List<IceCandidate> listicecandidates = new ArrayList<>();
    /**
     * Set to the local answer by initPeerConnectionAnswer. onMessageOnline sends it through
     * sendToSdpOffer, so it is still null if that event arrives before any answer was created.
     */
    SessionDescription mySessionDescription;
    private Context mAppContext;
    private VideoTrack videoTrack;
    private String mInstanceId;
    private ClipboardCallback clipboardCallback;
    private String mDeviceInfo;
    private TcrSession mTcrSession;
    private TcrRenderView mRenderView;
    private ScreenConfig mScreenConfig;
    /**
     * Two custom channels, on ports 23331 and 23332. They are created one second after the
     * TcrSession reports STATE_CONNECTED.
     */
    private CustomDataChannel mCustomDataChannel_23331;
    private CustomDataChannel mCustomDataChannel_23332;
    /**
     * Set only in the "baiduyun" path, once applyMarketingDeviceWithToken reports code 1000.
     * Delegating methods check it for null before calling.
     */
    private com.yd.elvetia.gameboxlib.DeviceControl bDeviceControl;
    CloudPhoneSocket cloudPhoneSocket;
    DataChannel mDataChannel;
    private PeerConnection mPeerConnection;
    private PeerConnectionUtils mPeerConnectionUtils;
    private AudioTrack mLocalAudioTrack;
    private VideoTrack mLocalVideoTrack;
    private MySurfaceViewRenderer surfaceViewRenderer;
    /**
     * Main-looper handler. It runs camera commands posted from the data channel and the delayed
     * close confirmation; close() removes everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by camera status 0 and cleared either by a later open command or by confirmCloseRunnable
     * itself.
     */
    private boolean pendingClose = false;

    // 收到关闭指令后延迟确认，期间若收到新的摄像头指令则取消关闭
    private final Runnable confirmCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Worked case: status 0 followed by status 2 within 1000 ms clears the flag, so
            // capture keeps running and only the camera side is handled. A lone 0 stops capture
            // after 1000 ms and clears isCapturing, so the next open command takes the restart
            // branch of handleCameraCommand.
            if (pendingClose) {
                Log.e("YYY", "确认是真正关闭摄像头");
                pendingClose = false;
                isCapturing = false;
                mPeerConnectionUtils.stopCapture();
            }
        }
    };

    /**
     * Handles TcrSession events. STATE_INITED asks for access to mInstanceId, STATE_CONNECTED
     * schedules the custom channels and reports 10001 to the caller, and SCREEN_CONFIG_CHANGE
     * stores the config and re-applies the render rotation. The remaining events are only logged.
     */
    private final TcrSession.Observer mSessionObserver = new TcrSession.Observer() {
        @Override
        public void onEvent(TcrSession.Event event, Object msg) {

            switch (event) {
                // 会话状态改变事件
                case STATE_INITED: {
                    final List<String> instanceIdList = ArrayUtils.asArrayList(mInstanceId);
                    // Requests access for a one-element list holding mInstanceId. A false result
                    // is only logged, and the caller's callback is not told.
                    boolean ret = mTcrSession.access(instanceIdList, false);
                    if (!ret) {
                        Log.e("ZZZ", "连接云手机失败，请重试");
                        return;
                    }
                }
                break;
                case STATE_CONNECTED:
                    Log.e("ZZZ", "云手机连接成功");
                    // The one-second delay is queued on mRenderView, so it relies on
                    // initTcrRenderView having created the view.
                    mRenderView.postDelayed(() -> {
                        createCustomDataChannel();
                    }, 1000);
                    mCallBack.onAPICallback("云手机连接成功", 10001);
                    break;
                case STATE_RECONNECTING:
                    Log.e("ZZZ", "重连中");
                    break;
                case STATE_CLOSED:
                    Log.e("ZZZ", "会话关闭");
                    break;
                case INPUT_STATE_CHANGE:
                    break;
                case SCREEN_CONFIG_CHANGE:
                    mScreenConfig = (ScreenConfig) msg;

                    updateRotation();
                    break;
                default:
                    // Any event not handled above is logged together with msg.toString().
                    Log.v(TAG, "onEvent() " + event.name() + " msg: " + msg.toString());
                    break;
            }
        }
    };

    /**
     * The portrait or landscape log compares height with width, but the rotation applied comes
     * only from the degree string. The 90 and 270 cases are swapped: "90_degree" selects
     * ROTATION_270 and "270_degree" selects ROTATION_90. An unknown string leaves the current
     * rotation unchanged.
     */
    private void updateRotation() {
        if (mScreenConfig.screenHeight > mScreenConfig.screenWidth) {
            //竖屏
            Log.e("ZZZ", "竖屏竖屏竖屏竖屏竖屏");
        } else {
            //横屏
            Log.e("ZZZ", "横屏横屏横屏横屏横屏横屏");
        }
        switch (mScreenConfig.degree) {
            case "0_degree":
                // 参考手机正常角度摆放的情况，即视频和手机方向一致的情况, 不需要进行旋转
                mRenderView.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_0);
                break;
            case "90_degree":
                // 参考手机逆时针90度摆放的情况
                mRenderView.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_270);
                break;
            case "180_degree":
                // 参考手机逆时针180度摆放的情况
                mRenderView.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_180);
                break;
            case "270_degree":
                // 参考手机逆时针270度摆放的情况
                mRenderView.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_90);
                break;
            default:
                Log.w(TAG, "updateRotation() unknown degree=" + mScreenConfig.degree);
                break;
        }

    }

    /**
     * One observer is shared by both channels, and its callbacks only log. Messages arriving on
     * either port are therefore logged and then dropped. Each call replaces both channel fields.
     */
    private void createCustomDataChannel() {
        final CustomDataChannel.Observer mChannelObserver  = new CustomDataChannel.Observer() {
            @Override
            public void onConnected(int port) {
                Log.i("ZZZ", "CustomDataChannel onConnected: " + port);
            }

            @Override
            public void onError(int port, int code, String msg) {
                Log.e("ZZZ", "CustomDataChannel onError: port=" + port +
                        ", code=" + code + ", msg=" + msg);
            }

            @Override
            public void onMessage(int port, ByteBuffer data) {
                Log.d(TAG, "CustomDataChannel onMessage: port=" + port);
            }
        };
        mCustomDataChannel_23331 =  mTcrSession.createCustomDataChannel(23331,"android_broadcast",mChannelObserver);
        mCustomDataChannel_23332 =  mTcrSession.createCustomDataChannel(23332,"android",mChannelObserver);
    }

    /**
     * True while the local capturer is meant to be running. It is cleared only when a delayed
     * close is confirmed.
     */
    private boolean isCapturing = false;
    private boolean isFrontCamera = false; // 当前摄像头方向（true=前置，false=后置）

    /**
     * Runs on the main looper, posted from the data channel observer. Status 1 asks for the back
     * camera, 2 for the front camera and 0 for a close. Any other value matches no case and
     * changes nothing.
     */
    private void handleCameraCommand(int status) {
        switch (status) {
            case 1: // 后置
            case 2: { // 前置
                boolean target = (status == 2);
                Log.e("YYY",target?"前置":"后置");
                pendingClose = false;
                // Cancelling the queued confirmation turns a 0 that was immediately followed by an
                // open into a switch or a no-op, instead of a stop.
                handler.removeCallbacks(confirmCloseRunnable);
                // The first open of a connection publishes local tracks through pushRtc. Later
                // opens only restart or switch the existing capturer. isRun is reset only by
                // close(), so pushRtc runs at most once per connection.
                if (!isRun){
                    isRun = true;
                    isCapturing = true;
                    isFrontCamera = target;
                    pushRtc(target);
                }else if (isCapturing && isFrontCamera == target) { //前置 == 前置
                    Log.e("YYY", "已经是目标摄像头，不切换");
                } else if (isCapturing) { //前置 -> 后置/后置 -> 前置
                    Log.e("YYY", "切换摄像头");
                    // isFrontCamera is updated from the result reported by the switch callback,
                    // not from target. Until that callback runs, the flag still names the old
                    // side.
                    mPeerConnectionUtils.switchCam(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean b) {
                            isFrontCamera = b;
                            Log.e("YYY","切换完成 isFrontCamera="+isFrontCamera);
                        }

                        @Override
                        public void onCameraSwitchError(String s) {
                            Log.e("YYY", "switchCam error: " + s);
                        }
                    });
                } else { // 重新打开
                    Log.e("YYY", "重新开启摄像头");
                    // This is the restart after a confirmed close: the existing capturer is
                    // started again, and the flags are set to match the request.
                    mPeerConnectionUtils.startCapture();
                    isCapturing = true;
                    isFrontCamera = target;
                }
                break;
            }
            case 0: // 关闭（延迟处理）
                Log.e("YYY", "收到0（可能是切换前序）");
                pendingClose = true;
                handler.removeCallbacks(confirmCloseRunnable);
                // Each 0 restarts the 1000 ms window, so a burst of 0s delays the stop until one
                // full second passes without another camera command.
                handler.postDelayed(confirmCloseRunnable, 1000);
                break;
        }
    }

    /**
     * Bisects the range between min and max. A size that sends without an exception becomes the
     * new min, and one that throws becomes the new max. The search stops when the two are one
     * apart and logs min. Example with (0, 8) and every send succeeding: it tries 4, then 6, then
     * 7, and logs 7.
     */
    private void binaryTestMaxSize(int min, int max) {
        if (max - min <= 1) {
            Log.d(TAG, "最大支持的消息大小: " + min + " 字节");
            return;
        }

        int mid = (min + max) / 2;
        try {
            byte[] bytes = new byte[mid];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            DataChannel.Buffer b=new DataChannel.Buffer(buffer, false);
            mDataChannel.send(b);
            Log.d(TAG, mid + " 字节 - 成功");
            binaryTestMaxSize(mid, max);
        } catch (Exception e) {
            Log.d(TAG, mid + " 字节 - 失败");
            binaryTestMaxSize(min, mid);
        }
    }

    /**
     * Runs on a new thread. It starts at 16384 bytes and grows by 1024 every 100 ms until a send
     * throws, then logs the last size that did not. Example: a failure at 20480 logs 19456. An
     * interrupted sleep also lands in the catch and ends the loop the same way.
     */
    private void testMaxMessageSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = 16 * 1024;
                boolean continueTest = true;
                while (continueTest) {
                    try {
                        byte[] bytes = new byte[size];
                        ByteBuffer buffer = ByteBuffer.wrap(bytes);
                        DataChannel.Buffer b=new DataChannel.Buffer(buffer, false);
                        mDataChannel.send(b);
                        Log.d(TAG, "成功发送 " + size + " 字节");
                        size += 1024;
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Log.d(TAG, "最大消息大小约为 " + (size - 1024) + " 字节");
                        continueTest = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Only stores its arguments; nothing connects until startCloudPhone. type must be non-null,
     * because startCloudPhone calls equals on it.
     */
    public DeviceControlImpl(Context context, String type, String deviceInfo) {
        Log.e("YYY", "DeviceControlImpl->" + deviceInfo);
        mAppContext = context;
        mType = type;
        mDeviceInfo = deviceInfo;
    }

    /**
     * Receives the status codes this class reports, for example 10001 on connect, 10002 on
     * disconnect, 10003 on ICE failure, 10004 on signalling loss and 10011 on KICK_STREAMING.
     */
    private ApiCallback<String> mCallBack;
    /**
     * Read by init() to open the socket. stopGame nulls both values for "ggyun", so init() logs an
     * error until startCloudPhone supplies them again.
     */
    String _url, _token;

    @Override
    public void startCloudPhone(Activity activity, int containerId, ApiCallback<String> callBack, String url, String token, String accessToken, String instanceId) {
        mActivity = activity;
        mContainerId = containerId;
        mCallBack = callBack;
        _url = url;
        _token = token;
        // Clearing mClosed lets release() run close() again for a session started after an earlier
        // close.
        mClosed = false;
        mInstanceId = instanceId;
        Log.e("GGG", mType);
        Log.e("GGG", TextUtils.isEmpty(accessToken) ? "accessToken empty" : "accessToken set");
        if (mType.equals("baiduyun")) {
            // On code 1000, the device is stored, given default encode params and a sensor
            // listener, and started in the container. At this stage, codes 196612 and 196646 are
            // reported as DISCONNECTED 10002, and any other code produces no callback.
            com.yd.elvetia.gameboxlib.CloudPhoneManager.getInstance(activity).applyMarketingDeviceWithToken(accessToken, (device, code) -> {
                if (1000 == code) {
                    bDeviceControl = (com.yd.elvetia.gameboxlib.DeviceControl) device;
                    AVEncodeParamsBean avEncodeParamsBean = new AVEncodeParamsBean();
                    bDeviceControl.setAVEncodeParams(avEncodeParamsBean);
                    bDeviceControl.registerSensorSamplerListener(new com.yd.elvetia.gameboxlib.DeviceControl.SensorSamplerListener() {
                        @Override
                        public void onSensorSamper(int sensorType, int sensorValue) {
                            Log.e("YYY", "bd=onSensorSamper=" + sensorType + ";" + sensorValue);
                            // Forwards to the listener stored by registerSensorSamplerListener.
                            sensorSamplerListener.onSensorSamper(sensorType, sensorValue);
                        }
                    });
                    bDeviceControl.startGame(activity, containerId,new APICallback<String>() {

                        @Override
                        public void onAPICallback(String output, int code) {
                            // 1001 and 1002 become SUCCESS 10001, and the next four codes become
                            // DISCONNECTED 10002. 196614 is passed through with its own code, and
                            // any other code is dropped.
                            if (code == 1001 || code == 1002) {
                                callBack.onAPICallback("SUCCESS", 10001);
                            } else if (code == 196612
                                    || code == 196646
                                    || code == 196613
                                    || code == 196621) {
                                callBack.onAPICallback("DISCONNECTED", 10002);
                            } else if (code == 196614) {
                                callBack.onAPICallback("DISCONNECTED", code);
                            }
                        }
                    });
                } else if (code == 196612) {
                    callBack.onAPICallback("DISCONNECTED", 10002);
                } else if (code == 196646) {
                    callBack.onAPICallback("DISCONNECTED", 10002);
                }
            });

        } else if (mType.equals("txyun")) {
            // The access token is set before the session is created. The session is created before
            // the view, because initTcrRenderView returns early when no session exists.
            TcrSdk.getInstance().setAccessToken(accessToken, token);
            // 创建会话
            initTcrSession();

            // 添加视图
            initTcrRenderView();
        } else {
            // init() starts signalling, and initPeerC() adds the renderer that the peer connection
            // observer later feeds with video frames and the data channel.
            init();
            initPeerC();
        }
    }

    /**
     * The observer is attached when the config is built, so STATE_INITED reaches mSessionObserver.
     * A null session is only logged, and the txyun key methods then return early.
     */
    private void initTcrSession() {
        TcrSessionConfig config = TcrSessionConfig.builder()
                .observer(mSessionObserver)
                .build();

        mTcrSession = TcrSdk.getInstance().createTcrSession(config);
        if (null == mTcrSession) {
            Log.e("ZZZ", "mTcrSession = null");
            Log.e("ZZZ", "创建会话失败，请检查TcrSdk是否初始化成功");
        }
    }

    private void initTcrRenderView() {
        if (null == mTcrSession) {
            Log.e("ZZZ", "创建渲染视图必须有关联的会话");
            return;
        }

        mRenderView = TcrSdk.getInstance().createTcrRenderView(mActivity, mTcrSession, TcrRenderView.TcrRenderViewType.SURFACE);
        if (null == mRenderView) {
            Log.e("DeviceControlImpl", "mRenderView = null");
            return;
        }
        // The view found at mContainerId is used as a FrameLayout, and the render view is added to
        // it directly.
        FrameLayout container = mActivity.findViewById(mContainerId);
        container.addView(mRenderView);
    }

    @Override
    public void reboot() {
        // Relies on cloudPhoneSocket having been set by init() in the WebRTC path.
        cloudPhoneSocket.reboot();
    }

    @Override
    public void pause() {
        // For "ggyun", each received video track is disabled rather than removed, and resume()
        // enables it again. The other types delegate to bDeviceControl when it is set.
        if ("ggyun".equals(mType)) {
            if (mPeerConnection != null) {
                for (RtpReceiver receiver : mPeerConnection.getReceivers()) {
                    MediaStreamTrack track = receiver.track();
                    if (track != null && track.kind().equals("video")) {
                        // 关闭视频轨道（禁用）
                        track.setEnabled(false);
                        Log.d(TAG, "video pause");
                    }
                }
            }
        } else {
            if (bDeviceControl != null) bDeviceControl.pause();
        }

    }

    @Override
    public void resume() {
        if ("ggyun".equals(mType)) {
            if (mPeerConnection != null) {
                for (RtpReceiver receiver : mPeerConnection.getReceivers()) {
                    MediaStreamTrack track = receiver.track();
                    if (track != null && track.kind().equals("video")) {
                        // 恢复视频轨道
                        track.setEnabled(true);
                        Log.d(TAG, "video resume");
                    }
                }
            }
        } else {
            if (bDeviceControl != null) bDeviceControl.resume();
        }
    }

    @Override
    public String getPhoneType() {
        // phoneType comes from the STUN info message and is reset to "" on disconnects and in
        // stopGame. Only the value "huaweix2" maps to a non-empty result.
        if ("huaweix2".equals(phoneType)) {
            return "xyzjkz";
        }
        return "";
    }

    private String phoneType;

    /**
     * The status callback drives the WebRTC signalling. Online resends the local description and
     * candidates, an offer is applied and answered, an answer is applied, STUN info builds the
     * peer connection, and ICE messages add remote candidates.
     */
    private void init() {
        if (_token != null && _url != null) {
            this.cloudPhoneSocket = CloudPhoneSocket.getInstance(_url, _token);
            cloudPhoneSocket.setStatusCallback(new CloudPhoneSocket.StatusCallback() {
                @Override
                public void onMessageOnline() {
                    Log.e("DeviceControlImpl", "cloudPhoneSocket   onMessageOnline");
                    // Replays the stored answer and every candidate gathered so far. close()
                    // empties that candidate list.
                    cloudPhoneSocket.sendToSdpOffer(mySessionDescription);
                    cloudPhoneSocket.sendToIce(listicecandidates);
                }

                @Override
                public void onMessageSdpOffer(String str) {
                    Log.e("DeviceControlImpl", "MMM onMessageSdpOffer");
                    // mPeerConnection is created in joinImpl from the STUN info, so that message
                    // has to come before an offer.
                    mPeerConnection.setRemoteDescription(new CustomSdpObserver() {
                        @Override
                        public void onSetSuccess() {
                            Log.e("DeviceControlImpl", "kkk onMessageSdpOffer onSetSuccess");
                            // The answer is created only after the remote offer has been applied,
                            // which is the order WebRTC requires for createAnswer.
                            initPeerConnectionAnswer();
                        }

                        @Override
                        public void onSetFailure(String s) {
                            Log.e("DeviceControlImpl", "kkk onSetFailure:" + s);
                        }
                    }, new SessionDescription(SessionDescription.Type.OFFER, str));
                }

                @Override
                public void onMessageSdpAnswer(String str) {
                    Log.e("DeviceControlImpl", "kkk   " + str);
                    // Applies the remote answer to the offer that pushRtc created when local
                    // tracks were added.
                    mPeerConnection.setRemoteDescription(new CustomSdpObserver() {
                        @Override
                        public void onSetSuccess() {
                            Log.e("DeviceControlImpl", "kkk onMessageSdpAnswer onSetSuccess");
                        }
                    }, new SessionDescription(SessionDescription.Type.ANSWER, str));
                }

                @Override
                public void onMessageStunInfo(String stun, String turn, String username, String credentials, String phoneType) {
                    // Each STUN info message builds a new PeerConnectionUtils, factory and
                    // connection, replacing the fields that held the previous ones.
                    joinImpl(stun, turn, username, credentials, phoneType);
                }

                @Override
                public void onMessageIce(List<IceCandidate> list) {
                    // Remote candidates are added one by one, in the order the list holds them.
                    for (int i = 0; i < list.size(); i++) {
                        mPeerConnection.addIceCandidate(list.get(i));
                    }
                }

                @Override
                public void onDisconnect() {
                    phoneType = "";
                    mCallBack.onAPICallback("SIGNALING_DISCONNECTED", 10004);
                }

                @Override
                public void onOut() {
                    mCallBack.onAPICallback("KICK_STREAMING", 10011);
                }

                @Override
                public void onRoomMessage(Object... args) {

                }
            });
            // The callback is registered before connect(), so events that follow the connection
            // reach it.
            cloudPhoneSocket.connect();
        } else {
            Log.e("DeviceControlImpl", "非法参数");
        }
    }

    /**
     * The renderer is created and added once, and again only after close() released it. It is
     * initialised with the shared EGL context from PeerConnectionUtils, so frames can be drawn from
     * that context.
     */
    private void initPeerC() {
        mContentGroup = mActivity.findViewById(mContainerId);
        if (null == mActivity || mActivity.isFinishing()) {
            return;
        }
        if (null == mContentGroup) {
            return;
        }
        if (this.surfaceViewRenderer == null) {
            surfaceViewRenderer = new MySurfaceViewRenderer(mActivity, mCallBack);
            surfaceViewRenderer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentGroup.addView(surfaceViewRenderer);
            surfaceViewRenderer.init(PeerConnectionUtils.getEglContext(), null);
        }
    }

    /**
     * Builds one IceServer that lists both a stun: and a turn: URL sharing the same username and
     * credentials. For example, stun "host:3478" becomes "stun:host:3478". The shared observer
     * field receives all connection events.
     */
    private void joinImpl(String stun, String turn, String username, String credentials, String type) {
        mPeerConnectionUtils = new PeerConnectionUtils();
        peerConnectionFactory = mPeerConnectionUtils.getPeerConnectionFactory(mActivity);
        PeerConnection.IceServer iceServer = PeerConnection.IceServer
                .builder(ArrayUtils.asArrayList("stun:" + stun, "turn:" + turn))
                .setUsername(username)
                .setPassword(credentials)
                .createIceServer();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(ArrayUtils.asArrayList(iceServer));
        mPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, observer);
        this.phoneType = type;
    }

    /**
     * Reports ICE DISCONNECTED as 10002, also clearing phoneType, and FAILED as 10003. Other
     * states are only logged.
     */
    PeerConnection.Observer observer = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.e(TAG, "    onSignalingChange:" + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            LogUtils.e("kkk  onIceConnectionChange:" + iceConnectionState.name());

            if ("DISCONNECTED".equals(iceConnectionState.name())) {
                phoneType = "";
                mCallBack.onAPICallback("DISCONNECTED", 10002);

            } else if ("FAILED".equals(iceConnectionState.name())) {
                mCallBack.onAPICallback("FAILED", 10003);
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.e(TAG, "kkk  onIceConnectionReceivingChange:" + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.e(TAG, "kkk   onIceGatheringCh   ange:" + iceGatheringState);
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            // Each candidate is stored for a later replay and also sent immediately as a
            // one-element list.
            listicecandidates.add(iceCandidate);
            Log.e(TAG, "kkk onIceCandidate:" + iceCandidate);
            Log.e(TAG, "kkk onIceCandidate----->" + listicecandidates.size());
            List<IceCandidate> list = new ArrayList<>();
            list.add(iceCandidate);
            cloudPhoneSocket.sendToIce(list);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            Log.e(TAG, "kkk onIceCandidatesRemoved");
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            Log.e(TAG, "kkk onAddStream :" + mediaStream.getId());
            mPeerConnection.addStream(mediaStream);

        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            Log.e(TAG, "kkk onRemoveStream :" + stream.getId());
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.e("YYY", "kkk onDataChannel :" + dataChannel.label());
            // The channel opened by the remote side becomes the one used by every send method in
            // this class. The renderer gets the same channel.
            mDataChannel = dataChannel;
            surfaceViewRenderer.setDataChannel(mDataChannel);
            dataChannel.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long l) {
                    Log.e(TAG, "kkk onDataChannel onBufferedAmountChange:" + l);
                }

                @Override
                public void onStateChange() {
                    Log.e(TAG, "kkk onDataChannel onStateChange:");
                }

                @Override
                public void onMessage(DataChannel.Buffer buffer) {
                    try {
                        // Copies the remaining bytes. Byte 0 is the message type and byte 1 its
                        // argument. A message shorter than two bytes throws at the log line and
                        // ends in the catch below.
                        byte[] data = new byte[buffer.data.remaining()];
                        buffer.data.get(data);
                        Log.e("YYY", "onMessage=" + data[0] + "->" + data[1]);
                        // 50 carries a camera status, 51 a screen value passed to onScreenChange,
                        // and 60 clipboard text taken from byte 1 onward. Other types are ignored.
                        switch (data[0]) {
                            case 50:
                                // On the main looper, with the delayed close, so the camera
                                // flags are only read and written there.
                                handler.post(() -> handleCameraCommand(data[1]));
                                break;
                            case 51:
                                mCallBack.onScreenChange(data[1]);
                                break;
                            case 60:
                                if (clipboardCallback!=null){
                                    // Drops the type byte and decodes the rest as the clipboard
                                    // string. Nothing is done when no clipboard callback is set.
                                    byte[] subData = ArrayUtils.remove(data, 0);
                                    String text = ConvertUtils.bytes2String(subData);
                                    clipboardCallback.onClipboard(text);
                                }
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "------>" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            Log.e(TAG, "onTrack:" + transceiver.getMediaType());

        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            MediaStreamTrack track = receiver.track();

            if (track != null) {
                Log.e(TAG, "kkk onAddTrack:" + track + ";" + mediaStreams.length + ";" + track.id() + ";" + track.state());
                // Only video tracks are connected to the renderer as a sink. Audio tracks are left
                // as the connection delivers them.
                if ("video".equals(Objects.requireNonNull(receiver.track()).kind())) {
                    videoTrack = (VideoTrack) receiver.track();
                    videoTrack.addSink(surfaceViewRenderer);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {

        }
    };

    /**
     * Asks for both audio and video in the answer. Once created, the answer is stored, set as the
     * local description and sent to the socket without waiting for the set to succeed.
     */
    private void initPeerConnectionAnswer() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mPeerConnection.createAnswer(new CustomSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Log.e(TAG, "kkk   createAnswer onCreateSuccess:" + sessionDescription.description);
                mySessionDescription = sessionDescription;
                mPeerConnection.setLocalDescription(new CustomSdpObserver() {
                    @Override
                    public void onSetSuccess() {
                        Log.e(TAG, "kkk   createAnswer  success");
                    }

                    @Override
                    public void onSetFailure(String s) {
                        Log.e(TAG, "kkk   createAnswer onSetFailure:" + s);
                    }

                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        Log.e(TAG, "kkk   createAnswer onCreateSuccess:" + sessionDescription.description);
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        Log.e(TAG, "kkk   createAnswer onCreateFailure:" + s);
                    }

                }, mySessionDescription);
                Log.e(TAG, "kkk   createAnswer :" + sessionDescription.description);
                cloudPhoneSocket.sendToSdpAnswer(sessionDescription);
            }

        }, constraints);
    }

    @Override
    public void setVideoLevel(int width, int height, int bitrate) {
        if (mType.equals("ggyun")) {
            // In a portrait renderer, width and height go out as given; otherwise they are
            // swapped. Example: (720, 1280) with a 1920x1080 renderer sends (1280, 720). The
            // "baiduyun" branch always swaps them into GameQualityInfo, and other types do
            // nothing.
            if ((surfaceViewRenderer.getWidth()) < (surfaceViewRenderer.getHeight())) {
                cloudPhoneSocket.sendVideoResolution(width, height, bitrate);
            } else {
                cloudPhoneSocket.sendVideoResolution(height, width, bitrate);
            }
        } else if (mType.equals("baiduyun")) {
            GameQualityInfo gameQualityInfo = new GameQualityInfo();
            gameQualityInfo.setBitRate(bitrate);
            gameQualityInfo.setWidth(height);
            gameQualityInfo.setHeight(width);
            bDeviceControl.setVideoLevel(gameQualityInfo);
        }
    }

    /**
     * Keys 111, 112 and 113 map to back, home and menu or app switch on each back end, and other
     * keys are ignored. "ggyun" sends a down and then an up over the data channel, "baiduyun"
     * sends one gamepad key, and "txyun" presses and releases a keyboard code.
     */
    @Override
    public void setControlEvent(ControlEvent controlEvent) {
        if ("ggyun".equals(mType)) {
            switch (controlEvent.getKey()) {
                case 111:
                    sendKeyCodeEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    sendKeyCodeEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    break;
                case 112:
                    sendKeyCodeEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
                    sendKeyCodeEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME);
                    break;
                case 113:
                    sendKeyCodeEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH);
                    sendKeyCodeEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APP_SWITCH);
                    break;
            }
        } else if ("baiduyun".equals(mType)) {
            switch (controlEvent.getKey()) {
                case 111:
                    bDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_BACK);
                    break;
                case 112:
                    bDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_HOME);
                    break;
                case 113:
                    bDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_MENU);
                    break;
            }
        } else if ("txyun".equals(mType)) {
            switch (controlEvent.getKey()) {
                case 111:
                    onBackKeyPressed();
                    break;
                case 112:
                    onHomeKeyPressed();
                    break;
                case 113:
                    onMenuKeyPressed();
                    break;
            }
        }
    }

    private void onMenuKeyPressed() {
        if (mTcrSession == null) {
            Log.e("DeviceControlImpl", "mTcrSession = null");
            return;
        }
        // Sends a press (true) and then a release (false) of the same keyboard code on the
        // session.
        mTcrSession.getKeyboard().onKeyboard(139, true);
        mTcrSession.getKeyboard().onKeyboard(139, false);

    }

    private void onBackKeyPressed() {
        if (mTcrSession == null) {
            Log.e("DeviceControlImpl", "mTcrSession = null");
            return;
        }
        mTcrSession.getKeyboard().onKeyboard(158, true);
        mTcrSession.getKeyboard().onKeyboard(158, false);
    }

    private void onHomeKeyPressed() {
        if (mTcrSession == null) {
            Log.e("DeviceControlImpl", "mTcrSession = null");
            return;
        }
        mTcrSession.getKeyboard().onKeyboard(172, true);
        mTcrSession.getKeyboard().onKeyboard(172, false);
    }

    /**
     * Serialises the control message and sends it as one non-binary data channel buffer. Without a
     * channel the message is dropped, but the stream is still closed. An IOException is rethrown
     * unchecked.
     */
    private void sendKeyCodeEvent(int action, int keyCode) {
        ControlMessage message = ControlMessage.createInjectKeycode(action, keyCode, 0, 0);
        InputStream inputStream = message.toInputStream();
        if (null != inputStream) {
            try {
                // The buffer is sized from available(), so the whole message must be readable in
                // one read call.
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                if (this.mDataChannel != null)
                    mDataChannel.send(new DataChannel.Buffer(wrap, false));
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void enableAVTrans(boolean enable) {
        // Does nothing when no socket has been created, as in the non-WebRTC paths.
        if (null != cloudPhoneSocket) {
            cloudPhoneSocket.enableAVTrans(enable);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        // The timeout is forwarded only for "ggyun".
        if ("ggyun".equals(mType)) {
            cloudPhoneSocket.setTimeout(timeout);
        }
    }

    /**
     * Only the "baiduyun" device reports these events; the other back ends have none to forward.
     */
    @Override
    public void setCloudPhoneListener(CloudPhoneListener listener) {
        if (this.bDeviceControl == null) return;
        // A call made before applyMarketingDeviceWithToken returns code 1000 finds bDeviceControl
        // null and registers nothing. Control video, decode type, phone call and screen capture
        // events are dropped, and the no-ops timeout always answers false.
        this.bDeviceControl.setPlayListener(new com.yd.elvetia.gameboxlib.DeviceControl.PlayListener() {
            @Override
            public void onPingUpdate(int ping) {
                listener.onPingUpdate(ping);
            }

            @Override
            public void onPingUpdate(int ping, int jitter) {
                listener.onPingUpdate(ping, jitter);
            }

            @Override
            public void onControlVideo(int i, int i1) {

            }

            @Override
            public void onScreenChange(int isLand) {
                listener.onScreenChange(isLand);
            }

            @Override
            public void onDecodeVideoType(int i) {

            }

            @Override
            public void onTouchEventData(int action, int pointerCount, int[] xValues, int[] yValues, float[] pressures, int downPress, int longPress) {
                listener.onTouchEventData(action, pointerCount, xValues, yValues, pressures, downPress, longPress);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                listener.onVideoSizeChanged(width, height);
            }

            @Override
            public void onTelphoneCall(String s) {

            }

            @Override
            public void onPlayInfo(String message) {
                listener.onPlayInfo(message);
            }

            @Override
            public void onOutputBright(float bright) {
                listener.onOutputBright(bright);
            }

            @Override
            public boolean onNoOpsTimeout(int i, long l) {
                return false;
            }

            @Override
            public void onCopyToRemoteRes(int errorId) {
                listener.onCopyToRemoteRes(errorId);
            }

            @Override
            public void onCopyFromRemote(String content) {
                listener.onCopyFromRemote(content);
            }

            @Override
            public void onRequestPermission(String permission) {
                listener.onRequestPermission(permission);

            }

            @Override
            public void onScreenCapture(byte[] bytes) {

            }
        });
    }

    @Override
    public void setClipboardListener(ClipboardCallback clipboardCallback) {
        // Read by the data channel observer when a type-60 message arrives.
        this.clipboardCallback = clipboardCallback;
    }

    SensorSamplerListener sensorSamplerListener;

    @Override
    public void registerSensorSamplerListener(SensorSamplerListener listener) {
        this.sensorSamplerListener = listener;
    }

    /**
     * Forwarded only when the "baiduyun" device exists; otherwise the values are dropped.
     */
    @Override
    public void sendSensorInputData(int type, int keycode, float... values) {
        if (bDeviceControl != null) bDeviceControl.sendSensorInputData(type, keycode, values);
    }

    @Override
    public void sendSensorInputData(int type, int keycode, byte[] values) {
        if (bDeviceControl != null) bDeviceControl.sendSensorInputData(type, keycode, values);
    }

    /**
     * For "ggyun", the socket is disconnected, the credentials cleared and close() run once
     * through release(). "txyun" releases the session and the view. Other types stop the gamebox
     * device. A "ggyun" session without a socket releases nothing here.
     */
    @Override
    public void stopGame() {
        Log.e(TAG, "PDD      stopGame " + cloudPhoneSocket);

        phoneType = "";
        if ("ggyun".equals(mType)) {
            if (null != cloudPhoneSocket) {
                cloudPhoneSocket.disconnect();
                _url = null;
                _token = null;
                Log.e(TAG, "PDD      disconnect ");
                release();
            }
        } else if ("txyun".equals(mType)) {
            if (mTcrSession != null) {
                mTcrSession.release();
            }
            if (mRenderView != null) {
                mRenderView.release();
            }
        } else {
            if (bDeviceControl != null) {
                bDeviceControl.stopGame();
            }
        }
    }

    @Override
    public void reConnectSServer() {
        if (null != cloudPhoneSocket) {
            cloudPhoneSocket.connect();
        }
    }

    /**
     * Guards close() so that a second stopGame on the same session does not dispose objects twice.
     */
    private void release() {
        Log.e(TAG, "ooo      release  =" + mClosed);
        if (mClosed) {
            //不用重复关闭
            return;
        }
        close();
    }


    /**
     * Volatile because it is written in close() and startCloudPhone and read by release(), which
     * may run on different threads.
     */
    private volatile boolean mClosed;
    private ViewGroup mContentGroup;

    /**
     * Marks the instance closed first, so a release() that runs concurrently returns early. The
     * renderer is released and taken out of the container, so the next initPeerC() adds a fresh one.
     * The candidate list is emptied so a later online event does not replay stale candidates. The
     * camera is stopped; once the connection is closed, camera commands still queued are dropped
     * and pushRtc may run again on the next connection. The data channel is disposed and cleared,
     * so the send methods skip it from then on; then the local tracks, the connection and, last,
     * the factory are disposed.
     */
    public void close() {
        mClosed = true;
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
            mContentGroup.removeView(surfaceViewRenderer);
        }
        surfaceViewRenderer = null;
        Log.e("ooo", "listicecandidates->" + listicecandidates);
        Log.e("ooo", "mPeerConnection->" + mPeerConnection);
        if (!listicecandidates.isEmpty()) {
            listicecandidates.clear();
        }
        if (mPeerConnectionUtils != null) {
            mPeerConnectionUtils.stopCapture();
        }
        if (mPeerConnection != null) {
            mPeerConnection.close();
        }
        handler.removeCallbacksAndMessages(null);
        isRun = false;
        if (mDataChannel != null) {
            mDataChannel.dispose();
            mDataChannel = null;
        }
        if (mLocalAudioTrack != null) {
            mLocalAudioTrack.dispose();
            mLocalAudioTrack = null;
        }
        if (mLocalVideoTrack != null) {
            mLocalVideoTrack.dispose();
            mLocalVideoTrack = null;
        }
        if (mPeerConnection != null) {
            mPeerConnection.dispose();
            mPeerConnection = null;
        }
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    @Override
    public void sendKeyEvent(int key) {
        // Only volume up and volume down are mapped, and only outside "ggyun". Other keys, and
        // every key for "ggyun", are ignored.
        if (!"ggyun".equals(mType)) {
            if (bDeviceControl != null) {
                if (key == KeyEvent.KEYCODE_VOLUME_UP) {
                    bDeviceControl.sendKeyEvent(115);
                } else if (key == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    bDeviceControl.sendKeyEvent(114);
                }
            }
        }
    }

    @Override
    public void sendKeyEvent(int action, int keycode) {
        // "ggyun" sends the action and keycode over the data channel. The other back ends forward
        // the keycode with ACTION_UP, whatever action was passed.
        if ("ggyun".equals(mType)) {
            sendKeyCodeEvent(action, keycode);
        } else {
            if (bDeviceControl != null) {
                if (keycode == KeyEvent.KEYCODE_VOLUME_UP || keycode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    bDeviceControl.sendKeyEvent(KeyEvent.ACTION_UP, keycode);
                else
                    bDeviceControl.sendKeyEvent(KeyEvent.ACTION_UP, keycode);
            }
        }
    }

    @Override
    public void pushNv12(int length) {
    }

    public void sendData() {
    }

    /**
     * Asks for microphone and camera permissions. The explain step continues the request, and the
     * rationale step does nothing. When everything is granted, "ggyun" adds send-only audio and
     * video transceivers and starts a renegotiation offer; the other types open the gamebox camera
     * and microphone. If any permission is denied, nothing is added.
     */
    @Override
    public void pushRtc(boolean front) {
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                .explain((activity, denied, request) -> {
                    // Passing true continues the permission request after the explanation step.
                    request.start(true);
                })
                .rationale((activity, shouldRequest) -> {

                })
                .callback((isAllGranted, granted, deniedForever, denied) -> {
                    if (isAllGranted) {
                        if ("ggyun".equals(mType)) {
                            mLocalAudioTrack = mPeerConnectionUtils.createAudioTrack(mAppContext, "local_audio_track");
                            mPeerConnection.addTransceiver(
                                    mLocalAudioTrack,
                                    new RtpTransceiver.RtpTransceiverInit(
                                            RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
                                    )
                            );
                            // 创建并添加视频发送轨道
                            mLocalVideoTrack = mPeerConnectionUtils.createVideoTrack(mAppContext, "local_video_track", front);
                            mPeerConnection.addTransceiver(
                                    mLocalVideoTrack,
                                    new RtpTransceiver.RtpTransceiverInit(
                                            RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
                                    )
                            );

                            // 创建offer并设置本地描述
                            mPeerConnection.createOffer(new CustomSdpObserver() {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {
                                    // The offer is set locally and sent right away, without
                                    // waiting for setLocalDescription to complete. The answer
                                    // arrives later through onMessageSdpAnswer.
                                    if (sessionDescription.type == SessionDescription.Type.OFFER) {
                                        mPeerConnection.setLocalDescription(new CustomSdpObserver(), sessionDescription);
                                        // 发送offer到信令服务器
                                        cloudPhoneSocket.sendToSdpOffer(sessionDescription);
                                    }
                                }
                            }, new MediaConstraints());
                        } else {
                            bDeviceControl.openCamera();
                            bDeviceControl.openMic();
                        }
                    }
                }).request();
    }

    @Override
    public void sendClipboard(String str) {
        // Null or empty text returns before anything is sent.
        if (TextUtils.isEmpty(str)) return;
        if ("ggyun".equals(mType)) {
            try {
                // Built as a control message and sent as one non-binary buffer. It is dropped
                // silently when no data channel exists.
                ControlMessage setClipboard = ControlMessage.createSetClipboard(0L, str, false);
                InputStream inputStream = setClipboard.toInputStream();
                if (null != inputStream) {
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    if (this.mDataChannel != null) {
                        mDataChannel.send(new DataChannel.Buffer(wrap, false));
                    }
                    inputStream.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            str = str + "";
            // Outside "ggyun", the string is sent as bytes through the gamebox device when that
            // device exists.
            if (bDeviceControl != null) bDeviceControl.copyToRemote(ConvertUtils.string2Bytes(str));
        }
    }

    @Override
    public void getClipboard() {
        // Sends a get-clipboard request over the data channel. Any exception is swallowed, so a
        // failure neither sends nor reports anything.
        try {
            ControlMessage getClipboard = ControlMessage.createGetClipboard(0);
            InputStream inputStream = getClipboard.toInputStream();
            if (null != inputStream) {
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                if (this.mDataChannel != null) {
                    mDataChannel.send(new DataChannel.Buffer(wrap, false));
                }
                inputStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the calling thread and returns silently unless the channel is OPEN. The header is 13
     * bytes plus the name: 1 type byte, a 4-byte length, the name and an 8-byte size. Example:
     * "a.txt" gives an 18-byte header. A 40000-byte file then follows as chunks of 16384, 16384
     * and 7232 bytes, each one byte longer for its type byte.
     */
    @Override
    public void sendFile(Uri uri) {
        String fileName = getFileName(uri);
        Log.e(TAG, "fileName       " + fileName + ";" + mDataChannel + ";" + (mDataChannel != null ? mDataChannel.state() : null));
        if (mDataChannel != null && mDataChannel.state() == DataChannel.State.OPEN) {
            try (InputStream inputStream = mAppContext.getContentResolver().openInputStream(uri)) {
                if (inputStream == null) {
                    Toast.makeText(mAppContext, "无法读取文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                byte[] nameBytes = fileName.getBytes(StandardCharsets.UTF_8);
                // When the provider reports no size, this is 0, and the receiver is told 0.
                long fileSize = getFileSize(uri);
                Log.e(TAG, "fileSize       " + fileSize);
                // 文件头：类型(17) + 文件名长度 + 文件名 + 文件大小
                ByteBuffer header = ByteBuffer.allocate(nameBytes.length + 13);
                header.put((byte) 17);
                header.putInt(nameBytes.length);
                header.put(nameBytes);
                header.putLong(fileSize);
                header.flip();
                // The header goes out as a non-binary buffer and the chunks as binary. The
                // header's send result seeds sent, so a header that fails to send skips the chunk
                // loop.
                boolean sent = mDataChannel.send(new DataChannel.Buffer(header, false));
                // 文件内容分块发送，每块以类型(18)开头
                byte[] chunk = new byte[16384];
                int read;
                // send() returns false once the channel's send buffer is full; the file then stops
                // there and is reported as failed.
                while (sent && (read = inputStream.read(chunk)) != -1) {
                    ByteBuffer data = ByteBuffer.allocate(read + 1);
                    data.put((byte) 18);
                    data.put(chunk, 0, read);
                    data.flip();
                    sent = mDataChannel.send(new DataChannel.Buffer(data, true));
                }
                Toast.makeText(mAppContext, sent ? "文件发送完成" : "发送文件失败", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(TAG, "发送文件失败", e);
                Toast.makeText(mAppContext, "发送文件失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads "_size" from the first row of the query. Any failure is logged, and 0 is returned.
     */
    private long getFileSize(Uri uri) {
        try (Cursor cursor = mAppContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("_size"));
            }
        } catch (Exception e) {
            Log.e(TAG, "获取文件大小失败", e);
        }
        return 0L;
    }

    /**
     * For a content URI, the provider's display name is used. Otherwise, or when that lookup
     * fails, the last path segment is used; for example, "/storage/x/y.jpg" gives "y.jpg".
     */
    private String getFileName(Uri uri) {
        String name = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = mAppContext.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    if (columnIndex != -1) {
                        name = cursor.getString(columnIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            name = uri.getPath();
            int cut = name.lastIndexOf('/');
            if (cut != -1) {
                name = name.substring(cut + 1);
            }
        }
        return name;
    }

    @Override
    public void copyToRemote(byte[] bytes) {
        // The gamebox device takes priority. Without it, "ggyun" decodes the bytes and sends them
        // as clipboard text, and any other type does nothing.
        if (bDeviceControl != null) bDeviceControl.copyToRemote(bytes);
        else if ("ggyun".equals(mType)) sendClipboard(ConvertUtils.bytes2String(bytes));
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    /**
     * Receives each encoded H.264 output buffer produced by encoderH264.
     */
    public interface EncoderListener {
        void h264(byte[] data);
    }

    FileOutputStream outputStream;

    /**
     * Opens the file in the app's external data directory. On failure outputStream stays null.
     */
    private void createFile() {
        String externalAppDataPath = PathUtils.getExternalAppDataPath();
        File file = new File(externalAppDataPath, "test11.h264");

        try {
            outputStream = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaCodec mediaCodec;

    /**
     * Uses the width and height fields set by getCamera, so getCamera must run first. The format
     * is height by width because each frame is rotated 90 degrees before encoding. Example
     * bitrate: 1280x720 gives 1280*720*5 = 4,608,000 bits per second, at 30 fps with a key frame
     * every second.
     */
    private void initMediaCodec() {
        try {
            Log.e(TAG, "PDD        initMediaCodec      height= " + height + ";" + "width:" + width);
            // 【1】创建编码器，并指定视频编码格式为H.264
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            // 【2】创建视频格式，并配置视频参数
            MediaFormat mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    height, width);
            // The semi-planar layout matches the interleaved UV order that NV21ToNV12 produces.
            mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            int bitrate = width * height * 5;
            mFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);


            // 【3】配置编码器
            mediaCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            Log.e(TAG, "PDD         init    " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Converts the NV21 preview frame to NV12, then rotates it. It waits for an input buffer,
     * queues the frame, and drains every output that is already ready, handing each one to the
     * listener. Output can lag input by some frames, because the drain does not wait.
     */
    public void encoderH264(byte[] data) {

        try {
            data = rotateNV12By90(NV21ToNV12(data, width, height), width, height);

            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // A timeout of -1 blocks until the encoder frees an input buffer.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(data);
                // Presentation time in microseconds, taken from nanoTime divided by 1000.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            // Draining stops at the first negative index, which includes the no-output-yet result
            // of a zero timeout.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                if (encoderListener != null) {
                    encoderListener.h264(outData);
                }
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private EncoderListener encoderListener;

    public void setEncoderListener(EncoderListener encoderListener) {
        this.encoderListener = encoderListener;
    }

    /**
     * Opens camera 0, selects the preview size chosen by getCameraPreviewSize and uses it for
     * preview and pictures. It sets a 90-degree display orientation and stores the size in width
     * and height for the encoder and the frame converters.
     */
    private Camera getCamera() {
        Camera camera = null;

        try {
            camera = Camera.open(0);
        } catch (Exception e) {
        }

        Camera.Parameters param = camera.getParameters();

        Camera.Size size = getCameraPreviewSize(param);
        width = size.width;
        height = size.height;

        param.setPreviewSize(width, height);
        param.setPictureSize(width, height);
        camera.setDisplayOrientation(90);
        camera.setParameters(param);
        int previewFormat = camera.getParameters().getPreviewFormat(); // 获取默认YuvImage callback的数据格式

        Log.e(TAG, " PDD    [getCamera]" + previewFormat);

        if (ImageFormat.NV21 == previewFormat) {
            Log.e(TAG, " PDD    [getCamera]NV21");
        }

        Log.e(TAG, " PDD    [getCamera]NV21:" + ImageFormat.NV21);

        Log.e(TAG, " PDD    [getCamera]YUY2:" + ImageFormat.YUY2);
        Log.e(TAG, " PDD    [getCamera]NV16:" + ImageFormat.NV16);
        Log.e(TAG, " PDD    [getCamera]JPEG:" + ImageFormat.JPEG);
        Log.e(TAG, " PDD    [getCamera]YUV_420_888:" + ImageFormat.YUV_420_888);
        Log.e(TAG, " PDD    [getCamera]YUV_422_888:" + ImageFormat.YUV_422_888);
        Log.e(TAG, " PDD    [getCamera]YUV_444_888:" + ImageFormat.YUV_444_888);
        return camera;
    }

    private Camera.Size getCameraPreviewSize(Camera.Parameters parameters) {
        Camera.Size lastSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // The first size is always taken. A later one replaces it only if its width is not
            // smaller and its height is strictly larger. Example: 640x480, 1280x720, 1920x1080
            // ends at 1920x1080, while 1920x1080 followed by 1280x720 stays at 1920x1080.
            if (lastSize == null || size.width >= lastSize.width && size.height > lastSize.height) {
                lastSize = size;
            }
        }
        return lastSize;
    }

    private boolean is_writed = false;

    Camera mCamera;

    /**
     * Every preview frame is encoded synchronously on the camera callback thread, and exceptions
     * are logged without stopping the preview.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        is_writed = true;

        try {
            encoderH264(data);
        } catch (Exception e) {
            Log.e(TAG, " PDD       Exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The preview size from getCamera, shared by the encoder setup and the frame conversion
     * helpers.
     */
    int height, width;

    /**
     * Rotates the luma plane clockwise, reading each source column from the bottom row up. Example
     * with 2x2 luma a b / c d: the output is c a d b. Chroma pairs are copied in the same column
     * order, keeping each byte pair together. dest must hold width*height*3/2 bytes.
     */
    public void rotation90(byte[] src, byte[] dest, int width, int height) {
        int ySize = width * height;
        int halfHeight = height / 2;

        // Y数据处理，旋转90度
        int pos = 0;
        for (int j = 0; j < width; j++) {
            for (int i = height - 1; i >= 0; i--) {
                dest[pos++] = src[j + width * i];
            }
        }

        // UV数据处理，旋转90度
        for (int j = 0; j < width; j += 2) {
            for (int i = halfHeight - 1; i >= 0; i--) {
                dest[pos++] = src[ySize + j + width * i];
                dest[pos++] = src[ySize + j + width * i + 1];
            }
        }
    }

    private byte[] NV21ToNV12(byte[] nv21Bytes, int width, int height) {
        // The output is one full frame: width*height luma bytes plus half that for chroma. For
        // example, 1920x1080 gives 3,110,400 bytes.
        byte[] nv12Bytes = new byte[width * height * 3 / 2];

        // 复制 Y 通道
        System.arraycopy(nv21Bytes, 0, nv12Bytes, 0, width * height);

        for (int i = 0; i < width * height; i++) {
            nv12Bytes[i] = nv21Bytes[i];
        }
        // 交换 V、U 的顺序
        for (int i = 0; i < width * height / 2; i += 2) {
            // For chroma bytes V0 at offset 0 and U0 at offset 1, this loop writes U0 to offset 0,
            // and the next loop writes V0 to offset 1.
            nv12Bytes[width * height + i] = nv21Bytes[width * height + i + 1];
        }

        for (int i = 0; i < width * height / 2; i += 2) {
            nv12Bytes[width * height + i + 1] = nv21Bytes[width * height + i];
        }

        return nv12Bytes;
    }

    /**
     * Luma is rotated clockwise exactly as in rotation90, so the output frame is height wide and
     * width tall, matching the encoder format. The chroma plane is then written backwards from the
     * last byte. It walks pairs of columns from the right edge and, within each pair, rows from
     * top to bottom.
     */
    private byte[] rotateNV12By90(byte[] data, int width, int height) {

        byte[] yuv = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                yuv[i] = data[y * width + x];
                i++;
            }
        }

        // Rotate the U and V color components
        i = width * height * 3 / 2 - 1;
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; y++) {
                yuv[i] = data[(width * height) + (y * width) + x];
                i--;
                yuv[i] = data[(width * height) + (y * width) + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

}
