/*
 * Shows only the app's label as its screen and holds one shared "logout" method channel that other
 * screens call when the backend reports that the login has ended.
 */
package com.chuanchuanyun.android.jsq_project;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.plugin.common.MethodChannel;

/** The launcher; the Flutter side of the app starts the native cloud-phone screens by Intent. */
public class MainActivity extends Activity {
    /**
     * Created once with the class, so every caller invokes the same channel object, such as the
     * upload screen on a 401 reply.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final MethodChannel logoutMethodChannel = new MethodChannel("logout");

        public MethodChannel getLogoutMethodChannel() {
            return logoutMethodChannel;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(text);
    }
}
