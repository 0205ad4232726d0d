/*
 * Shows a centred confirmation dialog with a "don't remind me again" toggle. The toggle starts
 * from the stored remind_flag preference. Cancel only dismisses the dialog, while confirm saves
 * the flag when the toggle is on and then finishes the topmost activity.
 */
package io.flutter.plugins.baidu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.htyun.yunsj.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Description: 不再提醒弹窗
 */
public class CustomPopup extends CenterPopupView {


    private boolean dontRemind = false;

    public CustomPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_dont_remind;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ImageView imageView = findViewById(R.id.dontRemindMeAgainImageView);
        // Seeds the toggle from preferences; an absent key counts as false.
        dontRemind = SPUtils.getInstance().getBoolean("remind_flag", false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontRemind = !dontRemind;
                imageView.setImageResource(dontRemind ? R.drawable.dot : R.drawable.t);
            }
        });

        findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirmTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever writes true, so turning the toggle off here never clears an earlier
                // saved choice.
                if (dontRemind) SPUtils.getInstance().put("remind_flag", true);
                // Closes whichever activity ActivityUtils reports on top, not the popup itself.
                ActivityUtils.getTopActivity().finish();
            }
        });
    }

}
