package com.volcengine.common;

import android.content.Context;

import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.common.contant.CommonConstants;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): loads the core when made. The real SDK
 * downloads the core; here it is a class on the class path, so loading succeeds at once when there is
 * a context and the class is found, and fails otherwise. A start that waits for the core
 * (setPlayListener) learns the outcome of the next attempt (retryInit).
 */
public class InitHelper {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_LOADED = 3;
    public static final int ERROR_NO_CONTEXT = 10001;
    public static final int ERROR_NO_CORE = 10002;

    private final Context mContext;
    private final InitListener mListener;
    private int mStatus;
    private StartCallBack mPlayListener;

    public InitHelper(Context context, int productType, String sdkVersion, String coreVersion,
                      Boolean supportMultiProcess, InitListener listener) {
        mContext = context;
        mListener = listener;
        init();
    }

    private void init() {
        mStatus = STATUS_LOADING;
        if (mContext == null) {
            fail(ERROR_NO_CONTEXT, "context is null");
            return;
        }
        SDKContext.attach(mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext);
        try {
            Class.forName(CommonConstants.CloudManagerImpl);
        } catch (ClassNotFoundException e) {
            fail(ERROR_NO_CORE, "core not found: " + CommonConstants.CloudManagerImpl);
            return;
        }
        mStatus = STATUS_LOADED;
        mListener.initSuccess();
        StartCallBack callBack = mPlayListener;
        mPlayListener = null;
        if (callBack != null) {
            callBack.onPrepareStart();
        }
    }

    private void fail(int code, String msg) {
        mStatus = STATUS_FAILED;
        mListener.initFail(code, msg);
        StartCallBack callBack = mPlayListener;
        mPlayListener = null;
        if (callBack != null) {
            callBack.onFail(code, msg);
        }
    }

    public void setPlayListener(StartCallBack callBack) {
        mPlayListener = callBack;
    }

    public void clearPlayerListener() {
        mPlayListener = null;
    }

    public int getInitStatus() {
        return mStatus;
    }

    public void retryInit() {
        init();
    }

    /** A start waiting for the core: told when it is loaded, or why it failed. */
    public interface StartCallBack {
        void onPrepareStart();

        void onFail(int error, String msg);
    }
}
