// Replacement of xUtils 3's RequestParams (org.xutils.http), which no registry serves: the members the project calls.
package org.xutils.http;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request: uri, headers, query-string parameters, plain parameters (query on GET, body on POST) and body parameters. */
public class RequestParams {
    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Object[]> queryParams = new ArrayList<>();
    private final List<Object[]> params = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();
    private boolean asJsonContent;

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
