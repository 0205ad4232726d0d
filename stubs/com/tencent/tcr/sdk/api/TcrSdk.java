package com.tencent.tcr.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.tcr.sdk.api.view.TcrRenderView;

/**
 * Stand-in for Tencent's TCR SDK entry point (the SDK is not served, and the vendor's cloud phones
 * cannot be reached). A session can be created only after an access token is set; otherwise
 * {@link #createTcrSession} gives null, as an SDK that is not ready does.
 */
public class TcrSdk {
    private static final TcrSdk INSTANCE = new TcrSdk();
    private String accessToken;
    private TcrSession session;

    public static TcrSdk getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken, String sessionToken) {
        this.accessToken = accessToken;
    }

    public TcrSession createTcrSession(TcrSessionConfig config) {
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        session = new TcrSession(config.observer);
        return session;
    }

    public TcrRenderView createTcrRenderView(Activity activity, TcrSession session,
                                             TcrRenderView.TcrRenderViewType type) {
        return session == null ? null : new TcrRenderView(activity, session);
    }

    /** The session created last, so its calls can be looked at. */
    public TcrSession getSession() {
        return session;
    }
}
