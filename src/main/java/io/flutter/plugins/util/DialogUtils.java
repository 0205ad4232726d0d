/*
 * Shows a permission explanation popup at the top of the screen, choosing the title and text by
 * permission type. It returns the shown popup so the caller can dismiss it once the system has
 * answered.
 */
package io.flutter.plugins.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.htyun.yunsj.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Dialogs shared by the screens.
 */
public class DialogUtils {

    /** Microphone permission. */
    private static final int TYPE_MICROPHONE = 5;
    /** Camera permission. */
    private static final int TYPE_CAMERA = 6;

    /**
     * Shows, at the top of the screen, why a permission is asked for, while the system asks for
     * it. The caller dismisses the returned popup once the system has answered.
     */
    public static BasePopupView showPermissionPopDialog(Activity activity, int type) {
        String title;
        String content;
        // Only types 5 and 6 have their own text. Every other type gets the general explanation.
        switch (type) {
            case TYPE_MICROPHONE:
                title = "麦克风权限使用说明";
                content = "用于在云手机中使用本机麦克风，如语音输入和通话。";
                break;
            case TYPE_CAMERA:
                title = "摄像头权限使用说明";
                content = "用于在云手机中使用本机摄像头，如拍照、扫码和视频通话。";
                break;
            default:
                title = "权限使用说明";
                content = "云手机需要此权限才能使用相应功能。";
                break;
        }
        // Built with the activity as context and shown at once, before the method returns.
        return new XPopup.Builder(activity).asCustom(new PermissionPopup(activity, title, content)).show();
    }

    private static class PermissionPopup extends CenterPopupView {
        /**
         * The texts are kept until onCreate, since the views do not exist when the constructor
         * runs.
         */
        private final String mTitle;
        private final String mContent;

        PermissionPopup(Context context, String title, String content) {
            super(context);
            mTitle = title;
            mContent = content;
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_permission;
        }

        @Override
        protected void onCreate() {
            // Sets the texts once the popup's layout has been created by the call to
            // super.onCreate.
            super.onCreate();
            ((TextView) findViewById(R.id.tvPermissionTitle)).setText(mTitle);
            ((TextView) findViewById(R.id.tvPermissionContent)).setText(mContent);
        }

        @Override
        protected void onShowWindow(Window window) {
            // Replaces the centered placement, so the explanation sits at the top while the system
            // asks.
            window.setGravity(Gravity.TOP);
        }
    }
}
