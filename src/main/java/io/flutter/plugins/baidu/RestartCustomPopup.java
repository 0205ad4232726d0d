/*
 * Centered confirmation dialog for restarting the cloud phone. Cancel only closes it, and confirm
 * closes it and then calls the listener given at construction.
 */
package io.flutter.plugins.baidu;

import android.content.Context;

import androidx.annotation.NonNull;

import com.htyun.yunsj.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Description: 重启云手机确认弹窗
 */
public class RestartCustomPopup extends CenterPopupView {

    public interface OnRestartClickListener {
        void onRestart();
    }

    private final OnRestartClickListener mListener;

    public RestartCustomPopup(@NonNull Context context, OnRestartClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_restart;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Cancel sends no callback, so the caller hears only a confirmed restart.
        findViewById(R.id.cancelTextView).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirmTextView).setOnClickListener(v -> {
            dismiss();
            // A null listener is allowed; confirm then only closes the dialog.
            if (mListener != null) {
                mListener.onRestart();
            }
        });
    }
}
