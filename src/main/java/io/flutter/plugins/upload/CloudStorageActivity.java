/*
 * Opens the system file picker once when the screen is first created and acts on the chosen file
 * in onActivityResult. If another screen started it for a result, it returns the Uri and closes.
 * If it was started without one, it posts the file as multipart to the backend with the caller's
 * token, shows the reply and closes once the request ends. A 401 reply goes to the logout channel
 * instead of being shown.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The upload screen (extras "token", "codes" and, from some screens, "uphoneId"). The user picks
 * a local file. A caller that waits for the result gets RESULT_OK with the file's Uri and sends it
 * to its cloud phone itself; otherwise this screen sends the file to the backend for the phone in
 * "codes", shows the outcome and closes. Backing out of the picker returns RESULT_CANCELED.
 */
public class CloudStorageActivity extends Activity {

    private static final int PICK_FILE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("上传");
        // Only on a fresh start. After the screen is recreated, the picker is already open and its
        // result still arrives here, so launching it again would show a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, PICK_FILE_REQUEST);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE_REQUEST) {
            return;
        }
        // A non-OK result, missing data and a missing Uri all count as no pick.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // getCallingActivity is null only when the screen was started without a result request.
        // That is how the two uses are told apart.
        if (uri != null && getCallingActivity() == null) {
            upload(uri);
            return;
        }
        if (uri != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Both outcomes of the result case end here. The upload path finishes later, in
        // onFinished.
        finish();
    }

    /** Sends the file to the backend for the phone in "codes" (and "uphoneId" where given), then closes. */
    private void upload(Uri uri) {
        InputStream file;
        try {
            // The stream is handed to the request body and read there. If the Uri can no longer be
            // opened, the error is shown and the screen closes.
            file = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            ToastUtils.showShort(e.getLocalizedMessage());
            finish();
            return;
        }
        RequestParams params = new RequestParams(Config.HOST + "phone/file/upload");
        // The token extra is sent exactly as given, with no prefix added.
        params.addHeader("Authorization", getIntent().getStringExtra("token"));
        params.setMultipart(true);
        params.addBodyParameter("codes", getIntent().getStringExtra("codes"));
        // uphoneId is added only when the extra exists, so screens that leave it out send only
        // codes.
        if (getIntent().hasExtra("uphoneId")) {
            params.addBodyParameter("uphoneId", getIntent().getStringExtra("uphoneId"));
        }
        params.addBodyParameter("file", file, null, fileName(uri));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A 401 code in the body means the login has ended, and the whole reply goes
                    // to the logout channel. Code 200 shows the success text, and any other code
                    // shows the backend's msg.
                    if (object.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                    } else {
                        ToastUtils.showShort(object.getInt("code") == 200 ? "上传成功!" : object.getString("msg"));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                finish();
            }
        });
    }

    private String fileName(Uri uri) {
        // Prefers the provider's display name. The query may return null, and try-with-resources
        // skips closing a null cursor.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // Used when the provider gives no row; a Uri ending in "/42" is sent with the name "42".
        return uri.getLastPathSegment();
    }
}
