/*
 * A shared instance adds a notch flag to the given window parameters by reflecting on a vendor
 * class, and only logs when that class or its methods are absent. Nothing on the window itself is
 * changed here.
 */
package io.flutter.plugins.huawei;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

/**
 * Lets the window use the notch area on phones older than Android P, which have no standard way
 * for it: Huawei's EMUI takes a flag on its own LayoutParamsEx. Elsewhere nothing changes.
 */
public class CasAdaptPhoneUtils {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    private static final CasAdaptPhoneUtils INSTANCE = new CasAdaptPhoneUtils();

    public static CasAdaptPhoneUtils getInstance() {
        return INSTANCE;
    }

    public void adaptPhoneNotch(Activity activity, WindowManager.LayoutParams layoutParams) {
        try {
            Class<?> ex = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // Only the caller's LayoutParams object is wrapped. The caller still applies those
            // params to its window.
            Object params = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
            ex.getMethod("addHwFlags", int.class).invoke(params, FLAG_NOTCH_SUPPORT);
        } catch (ReflectiveOperationException e) {
            // Covers a missing class, constructor or method, and a failing call, so phones without
            // the vendor class continue normally.
            Log.i("CasAdaptPhoneUtils", "no notch support on this phone: " + e);
        }
    }
}
