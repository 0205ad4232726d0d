// Replacement of xUtils 3's RequestParams (org.xutils.http), which no registry serves: the members the project calls.
package org.xutils.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: uri, headers, query-string parameters, plain parameters (query on GET, body on POST), body parameters
 * and file parts (streams), the latter sent in a multipart body.
 */
public class RequestParams {
    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Object[]> queryParams = new ArrayList<>();
    private final List<Object[]> params = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();
    private boolean asJsonContent;
    private boolean multipart;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Object[]{name, value});
    }

    public void addParameter(String name, Object value) {
        params.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, Object value) {
        bodyParams.add(new Object[]{name, value});
    }

    /** A file part: the stream is read to its end and closed when the request is sent. */
    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        fileParams.add(new Object[]{name, value, contentType == null ? "application/octet-stream" : contentType, fileName});
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    /** The uri with the query string: the query-string parameters, and the plain parameters on a GET. */
    public String getUrl(boolean get) {
        List<Object[]> query = new ArrayList<>(queryParams);
        if (get) {
            query.addAll(params);
        }
        String q = form(query);
        return q.isEmpty() ? uri : uri + (uri.contains("?") ? "&" : "?") + q;
    }

    /** The body of a POST: the body and plain parameters, as a JSON object or as a form. */
    public String getBody() {
        List<Object[]> body = new ArrayList<>(bodyParams);
        body.addAll(params);
        if (!asJsonContent) {
            return form(body);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        for (Object[] p : body) {
            json.put((String) p[0], p[1]);
        }
        return new Gson().toJson(json);
    }

    /** The multipart/form-data body: the body and plain parameters, then the file parts. */
    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        List<Object[]> fields = new ArrayList<>(bodyParams);
        fields.addAll(params);
        for (Object[] p : fields) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (Object[] f : fileParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + f[3]
                    + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            try (InputStream in = (InputStream) f[1]) {
                in.transferTo(out);
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String form(List<Object[]> pairs) {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : pairs) {
            List<?> values = p[1] instanceof List ? (List<?>) p[1] : java.util.Collections.singletonList(p[1]);
            for (Object v : values) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(p[0])).append('=').append(encode(v));
            }
        }
        return sb.toString();
    }

    private static String encode(Object o) {
        try {
            return URLEncoder.encode(o == null ? "" : String.valueOf(o), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getUrl(true);
    }
}
