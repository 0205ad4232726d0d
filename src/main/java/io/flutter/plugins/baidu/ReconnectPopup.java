/*
 * Centered dialog shown after the cloud phone disconnects, asking whether to reconnect. Both
 * buttons close the dialog first and then report the choice to the optional SureListener.
 */
package io.flutter.plugins.baidu;

import android.content.Context;

import androidx.annotation.NonNull;

import com.htyun.yunsj.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Description: 云手机断开后的重连弹窗
 */
public class ReconnectPopup extends CenterPopupView {

    private SureListener mSureListener;

    public ReconnectPopup(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns the popup itself so the listener can be set inline while the popup is built. With no
     * listener, both buttons only close the dialog.
     */
    public ReconnectPopup setSureListener(SureListener sureListener) {
        mSureListener = sureListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_reconnect;
    }

    @Override
    protected int getMaxWidth() {
        // Returns 0 in place of the inherited maximum width.
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.cancelTextView).setOnClickListener(v -> {
            dismiss();
            if (mSureListener != null) {
                mSureListener.onCancel();
            }
        });
        findViewById(R.id.confirmTextView).setOnClickListener(v -> {
            dismiss();
            if (mSureListener != null) {
                mSureListener.onSure();
            }
        });
    }
}
