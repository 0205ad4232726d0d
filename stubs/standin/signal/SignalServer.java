/*
 * Stand-in for the cloud-phone signalling server of the "ggyun" path. The real server commands
 * remote phones; this one is a plain relay on loopback that speaks the protocol of
 * org.zendeza.CloudPhoneSocket (WebSocket, JSON text messages with a "type"):
 * - a peer joins a session with {type:"join", role:"client"|"phone", token[, phoneType]};
 *   a join without a token is closed with code 4000;
 * - a client gets {type:"stun", stun, turn, username, credentials, phoneType}: the STUN/TURN
 *   address (this host, port 3478) and time-limited TURN credentials
 *   (username "expiry:token", credentials Base64(HMAC-SHA1(secret of this server, username)));
 * - when a session has both a client and a phone, each gets {type:"online"};
 * - every other message (offer, answer, ice, reboot, resolution, avtrans, timeout, ...) is relayed
 *   as it is to the other side of the session;
 * - when one side leaves, the other gets {type:"disconnect"};
 * - a second client on the same session takes it over: the first gets {type:"out"} and is closed.
 */
package standin.signal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignalServer {
    private static final long CREDENTIAL_LIFETIME_S = 24 * 3600;

    private final Relay relay;

    private SignalServer(Relay relay) {
        this.relay = relay;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static SignalServer start(int port) {
        Relay relay = new Relay(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        relay.setReuseAddr(true);
        relay.setDaemon(true);
        relay.start();
        try {
            if (!relay.started.await(10, TimeUnit.SECONDS) || relay.failure != null) {
                throw new IllegalStateException("signal server did not start", relay.failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return new SignalServer(relay);
    }

    public int port() {
        return relay.getPort();
    }

    /** The control address a client connects to. */
    public String url() {
        return "ws://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        try {
            relay.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        SignalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }

    private static final class Session {
        WebSocket client;
        WebSocket phone;
        String phoneType = "";
    }

    private static final class Peer {
        final String token;
        final boolean phone;

        Peer(String token, boolean phone) {
            this.token = token;
            this.phone = phone;
        }
    }

    private static final class Relay extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        private final Map<String, Session> sessions = new HashMap<>();
        private final byte[] secret = new byte[20];

        Relay(InetSocketAddress address) {
            super(address);
            new SecureRandom().nextBytes(secret);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject m;
            try {
                m = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = m.has("type") ? m.get("type").getAsString() : "";
            synchronized (sessions) {
                Peer peer = conn.getAttachment();
                if ("join".equals(type)) {
                    join(conn, m);
                } else if (peer != null) {
                    Session s = sessions.get(peer.token);
                    WebSocket other = s == null ? null : peer.phone ? s.client : s.phone;
                    if (other != null && other.isOpen()) {
                        other.send(text);
                    }
                }
            }
        }

        private void join(WebSocket conn, JsonObject m) {
            String token = m.has("token") ? m.get("token").getAsString() : "";
            if (token.isEmpty() || conn.getAttachment() != null) {
                conn.close(4000, "join needs a token, once");
                return;
            }
            boolean phone = m.has("role") && "phone".equals(m.get("role").getAsString());
            conn.setAttachment(new Peer(token, phone));
            Session s = sessions.computeIfAbsent(token, k -> new Session());
            if (phone) {
                WebSocket old = s.phone;
                s.phone = conn;
                s.phoneType = m.has("phoneType") ? m.get("phoneType").getAsString() : "";
                if (old != null) {
                    old.close(4001, "replaced");
                }
            } else {
                WebSocket old = s.client;
                s.client = conn;
                if (old != null && old.isOpen()) {
                    old.send(message("out").toString());
                    old.close(4002, "kicked");
                }
                conn.send(stunInfo(token, s.phoneType).toString());
            }
            if (s.client != null && s.phone != null) {
                s.client.send(message("online").toString());
                s.phone.send(message("online").toString());
            }
        }

        private JsonObject stunInfo(String token, String phoneType) {
            String host = getAddress().getAddress().getHostAddress();
            String username = (System.currentTimeMillis() / 1000 + CREDENTIAL_LIFETIME_S) + ":" + token;
            JsonObject m = message("stun");
            m.addProperty("stun", host + ":3478");
            m.addProperty("turn", host + ":3478");
            m.addProperty("username", username);
            m.addProperty("credentials", hmac(username));
            m.addProperty("phoneType", phoneType);
            return m;
        }

        private String hmac(String text) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secret, "HmacSHA1"));
                return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static JsonObject message(String type) {
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            return m;
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (sessions) {
                Peer peer = conn.getAttachment();
                Session s = peer == null ? null : sessions.get(peer.token);
                if (s == null) {
                    return;
                }
                if (peer.phone && s.phone == conn) {
                    s.phone = null;
                    s.phoneType = "";
                    if (s.client != null) {
                        s.client.send(message("disconnect").toString());
                    }
                } else if (!peer.phone && s.client == conn) {
                    s.client = null;
                    if (s.phone != null) {
                        s.phone.send(message("disconnect").toString());
                    }
                }
                if (s.client == null && s.phone == null) {
                    sessions.remove(peer.token);
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }
}
