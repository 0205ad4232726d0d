/*
 * Each connect() opens a WebSocket through the inner Client. Its onOpen sends the join, and its
 * onMessage parses each JSON text on the socket thread, turning any candidates array into
 * IceCandidate objects, then posts a dispatch by type to the main thread. Outgoing calls build a
 * flat message object and send it only while the current Client is open; otherwise they log it and
 * drop it. mClient is the shared state: every posted event checks that its Client is still
 * current, so events of a replaced or cleared socket never reach the callback. A message that
 * arrives while no callback is set is dropped.
 */
package org.zendeza;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Signalling client of the WebRTC path: a WebSocket to the control address ("ws://host:port/",
 * or a bare "host:port"), carrying JSON text messages whose "type" names them.
 * <pre>
 * client -> server  join {role:"client", token}
 *                   offer|answer {sdp}              the description's own type
 *                   ice {candidates:[{sdpMid, sdpMLineIndex, candidate}]}
 *                   reboot, resolution {width, height, bitrate}, avtrans {enable}, timeout {seconds}
 * server -> client  stun {stun, turn, username, credentials, phoneType}   after join
 *                   online                          the phone is in the session
 *                   offer|answer {sdp}, ice {candidates}                  from the phone
 *                   disconnect                      the phone left
 *                   out                             another client took the session
 * </pre>
 * Everything but join is relayed between the client and the phone of the session (the token).
 * Callbacks run on the main thread. A connection that drops without disconnect() or a kick is
 * reported as onDisconnect.
 */
public class CloudPhoneSocket {
    private static final String TAG = "CloudPhoneSocket";
    /**
     * One socket per process; getInstance swaps it for a new one when the address or token
     * differs.
     */
    private static CloudPhoneSocket sInstance;

    private final String mUrl;
    private final String mToken;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile: connect and disconnect write these under the lock, but send() on any caller thread
     * and posted events on the main thread read them without it.
     */
    private volatile StatusCallback mStatusCallback;
    private volatile Client mClient;

    public interface StatusCallback {
        void onMessageOnline();

        void onMessageSdpOffer(String sdp);

        void onMessageSdpAnswer(String sdp);

        void onMessageStunInfo(String stun, String turn, String username, String credentials, String phoneType);

        void onMessageIce(List<IceCandidate> list);

        void onDisconnect();

        void onOut();

        void onRoomMessage(Object... args);
    }

    private CloudPhoneSocket(String url, String token) {
        mUrl = url;
        mToken = token;
    }

    /** The socket of this address and session; a new one when either changes. */
    public static synchronized CloudPhoneSocket getInstance(String url, String token) {
        // Compared by value, so an equal address and token reuse the instance and its open Client.
        // A changed token gives a new instance whose mClient is null, so its first connect() opens
        // a fresh socket.
        if (sInstance == null || !sInstance.mUrl.equals(url) || !sInstance.mToken.equals(token)) {
            sInstance = new CloudPhoneSocket(url, token);
        }
        return sInstance;
    }

    public void setStatusCallback(StatusCallback callback) {
        mStatusCallback = callback;
    }

    public synchronized void connect() {
        // A Client still open or still connecting is kept, so repeated connect() calls never open
        // a second socket; only a closed or closing one is replaced.
        if (mClient != null && !mClient.isClosed() && !mClient.isClosing()) {
            return;
        }
        String url = mUrl.contains("://") ? mUrl : "ws://" + mUrl;
        mClient = new Client(URI.create(url));
        mClient.connect();
    }

    public synchronized void disconnect() {
        // mClient is cleared before close(), so the onDisconnect posted by the close callback
        // fails the current-client check and is not delivered for a requested disconnect.
        Client client = mClient;
        mClient = null;
        if (client != null) {
            client.close();
        }
    }

    public void sendToSdpOffer(SessionDescription sdp) {
        sendSdp(sdp);
    }

    public void sendToSdpAnswer(SessionDescription sdp) {
        sendSdp(sdp);
    }

    private void sendSdp(SessionDescription sdp) {
        if (sdp == null) {
            return;
        }
        // The "type" is the SDP's own canonical form, so offers and answers share this path; an
        // answer goes out as {type:"answer", sdp:...}.
        send(message(sdp.type.canonicalForm(), "sdp", sdp.description));
    }

    public void sendToIce(List<IceCandidate> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            JSONArray candidates = new JSONArray();
            for (IceCandidate c : list) {
                // The same field names that onMessage reads back, so one candidate shape serves
                // both directions.
                candidates.put(new JSONObject().put("sdpMid", c.sdpMid)
                        .put("sdpMLineIndex", c.sdpMLineIndex).put("candidate", c.sdp));
            }
            send(message("ice", "candidates", candidates));
        } catch (JSONException e) {
            Log.e(TAG, "ice", e);
        }
    }

    public void reboot() {
        send(message("reboot"));
    }

    public void sendVideoResolution(int width, int height, int bitrate) {
        send(message("resolution", "width", width, "height", height, "bitrate", bitrate));
    }

    public void enableAVTrans(boolean enable) {
        send(message("avtrans", "enable", enable));
    }

    /** Seconds without operation before the phone ends the session; -1 never. */
    public void setTimeout(int seconds) {
        send(message("timeout", "seconds", seconds));
    }

    private static JSONObject message(String type, Object... keysAndValues) {
        JSONObject m = new JSONObject();
        try {
            m.put("type", type);
            // Reads pairs two at a time and ignores a trailing odd key. Keys must be Strings or
            // the cast throws. Example: ("resolution", "width", 720, "height", 1280, "bitrate",
            // 4000) gives {type:"resolution", width:720, height:1280, bitrate:4000}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException here comes from a bad key or value, not from the network, so it is
            // rethrown unchecked instead of being returned.
            throw new IllegalArgumentException(e);
        }
        return m;
    }

    private void send(JSONObject m) {
        Client client = mClient;
        // Read once into a local, so a concurrent disconnect() that nulls mClient cannot strike
        // between the check and the send. Messages sent before onOpen or after a close are
        // dropped, not queued.
        if (client != null && client.isOpen()) {
            client.send(m.toString());
        } else {
            Log.w(TAG, "not connected, dropped " + m.optString("type"));
        }
    }

    /**
     * from is compared with mClient when the event runs on the main thread, not when it is posted,
     * so a disconnect or reconnect in between silences the event.
     */
    private void post(Client from, Runnable event) {
        mMainHandler.post(() -> {
            StatusCallback cb = mStatusCallback;
            if (from == mClient && cb != null) {
                event.run();
            }
        });
    }

    private class Client extends WebSocketClient {
        /**
         * Volatile because onMessage sets it and onClose reads it on the socket library's threads;
         * once it is set, a later close is reported only through onOut.
         */
        private volatile boolean kicked;

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The .toString() selects the socket's own send(String), so the join goes out on this
            // connection even if mClient has since changed.
            send(message("join", "role", "client", "token", mToken).toString());
        }

        @Override
        public void onMessage(String text) {
            final JSONObject m;
            // Parsing happens here on the socket thread so only ready values cross to the main
            // thread; a message without candidates gets an empty list.
            final List<IceCandidate> candidates = new ArrayList<>();
            try {
                m = new JSONObject(text);
                JSONArray list = m.optJSONArray("candidates");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    // A malformed entry, such as a missing sdpMid or a non-numeric index, rejects
                    // the whole message in the catch below, not just that entry.
                    candidates.add(new IceCandidate(c.getString("sdpMid"), c.getInt("sdpMLineIndex"), c.getString("candidate")));
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad message " + text, e);
                return;
            }
            // optString gives "" for a missing type, which falls through to the default case.
            String type = m.optString("type");
            // Marked at once on the socket thread, before the posted onOut runs, so a close that
            // follows quickly still counts as a kick.
            if ("out".equals(type)) {
                kicked = true;
            }
            post(this, () -> {
                StatusCallback cb = mStatusCallback;
                switch (type) {
                    case "stun":
                        cb.onMessageStunInfo(m.optString("stun"), m.optString("turn"), m.optString("username"),
                                m.optString("credentials"), m.optString("phoneType"));
                        break;
                    case "online":
                        cb.onMessageOnline();
                        break;
                    case "offer":
                        cb.onMessageSdpOffer(m.optString("sdp"));
                        break;
                    case "answer":
                        cb.onMessageSdpAnswer(m.optString("sdp"));
                        break;
                    case "ice":
                        cb.onMessageIce(candidates);
                        break;
                    case "disconnect":
                        cb.onDisconnect();
                        break;
                    case "out":
                        cb.onOut();
                        break;
                    default:
                        // Unknown types reach onRoomMessage as the type plus the whole JSON
                        // object, so new server messages need no change here.
                        cb.onRoomMessage(type, m);
                        break;
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.w(TAG, "closed " + code + " " + reason);
            // A drop that a kick did not cause becomes onDisconnect; after disconnect() the
            // current-client check in post drops it instead.
            if (!kicked) {
                post(this, () -> mStatusCallback.onDisconnect());
            }
        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, "socket error", ex);
        }
    }
}
