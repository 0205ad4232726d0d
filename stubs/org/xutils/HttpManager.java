// Replacement of xUtils 3's HttpManager (org.xutils), which no registry serves: GET and POST (form, JSON or multipart) over HttpURLConnection.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs each request on a background thread and calls back on the main thread: onSuccess with the
 * body (an HTTP error status is an error), or onError, or onCancelled after cancel; then onFinished.
 */
public class HttpManager {

    public Callback.Cancelable get(RequestParams params, Callback.CommonCallback<String> callback) {
        return start("GET", params, callback);
    }

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        return start("POST", params, callback);
    }

    private Callback.Cancelable start(String method, RequestParams params, Callback.CommonCallback<String> callback) {
        Task task = new Task(method, params, callback);
        // Each request gets its own daemon thread, while xUtils runs requests on its own thread
        // pool.
        Thread thread = new Thread(task, "xutils-http");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static final class Task implements Runnable, Callback.Cancelable {
        private final String method;
        private final RequestParams params;
        private final Callback.CommonCallback<String> callback;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private boolean done; // touched on the main thread only

        Task(String method, RequestParams params, Callback.CommonCallback<String> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                String body = request();
                main.post(() -> {
                    if (!cancelled) {
                        finish(() -> {
                            try {
                                callback.onSuccess(body);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        });
                    }
                });
            } catch (Throwable ex) {
                main.post(() -> {
                    if (!cancelled) {
                        finish(() -> callback.onError(ex, false));
                    }
                });
            }
        }

        private String request() throws IOException {
            boolean get = "GET".equals(method);
            HttpURLConnection conn = (HttpURLConnection) new URL(params.getUrl(get)).openConnection();
            connection = conn;
            try {
                conn.setRequestMethod(method);
                // Timeouts are fixed at 15 s here, whereas xUtils takes them from the
                // RequestParams.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (!get && params.isMultipart()) {
                    String boundary = "xutils-" + System.nanoTime();
                    conn.setDoOutput(true);
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = conn.getOutputStream()) {
                        params.writeMultipart(out, boundary);
                    }
                } else if (!get) {
                    byte[] body = params.getBody().getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", params.isAsJsonContent()
                            ? "application/json;charset=utf-8" : "application/x-www-form-urlencoded;charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                if (status >= 300) {
                    throw new IOException("HTTP " + status + " " + read(conn.getErrorStream()));
                }
                return read(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try (InputStream is = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        }

        private void finish(Runnable outcome) {
            if (done) {
                return;
            }
            done = true;
            outcome.run();
            callback.onFinished();
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
            main.post(() -> finish(() -> callback.onCancelled(new Callback.CancelledException("cancelled by user"))));
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
