// Replacement of xUtils 3 (org.xutils), which no registry serves: only x.http(), the one member the project calls.
package org.xutils;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }
}
