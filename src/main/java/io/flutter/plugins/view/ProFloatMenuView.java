/*
 * Shows a white, centred text button. A tap animates the attached layout's translationX to 0 over
 * 500 ms and then passes the tap to the listener from setOnclick. closeDrawerLayout animates the
 * layout back to minus the screen width, and dismissMenuDialog jumps there without animating.
 * Every slide goes through the one mAnimator, so a new slide or a dismiss cancels the one still
 * running. mDrawerOpen records the last request, not how far the animation has got.
 */
package io.flutter.plugins.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.htyun.yunsj.R;

/**
 * The floating menu button over the stream. A tap slides the side drawer in from the left
 * (from translationX -screenWidth to 0) and passes the tap on to the screen's listener.
 */
public class ProFloatMenuView extends TextView {

    private static final long DURATION = 500;

    private LinearLayout mDrawerLayout;
    private boolean mDrawerOpen;
    private View.OnClickListener mOnclick;
    private ObjectAnimator mAnimator;

    public ProFloatMenuView(Context context) {
        this(context, null);
    }

    public ProFloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text and background set in the layout XML win; the defaults apply only when those
        // attributes left them empty.
        if (getText().length() == 0) {
            setText("菜单");
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.bg_float_menu);
        }
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // The drawer opens before the outer listener runs, so when a drawer is set that listener
        // already sees isDrawerLayoutIsOpen() as true.
        setOnClickListener(v -> {
            openDrawerLayout();
            if (mOnclick != null) {
                mOnclick.onClick(v);
            }
        });
    }

    public void setDrawerLayout(LinearLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setOnclick(View.OnClickListener onclick) {
        mOnclick = onclick;
    }

    public boolean isDrawerLayoutIsOpen() {
        return mDrawerOpen;
    }

    private void openDrawerLayout() {
        // With no drawer set, a tap leaves the flag false and only the outer listener runs.
        if (mDrawerLayout != null) {
            slideDrawer(0);
            mDrawerOpen = true;
        }
    }

    public void closeDrawerLayout() {
        if (mDrawerLayout != null) {
            slideDrawer(-ScreenUtils.getScreenWidth());
        }
        // Cleared even when no drawer is set, unlike the open path.
        mDrawerOpen = false;
    }

    /**
     * Stops a running slide and puts the drawer away at once, for a screen that is closing.
     */
    public void dismissMenuDialog() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.setTranslationX(-ScreenUtils.getScreenWidth());
        }
        mDrawerOpen = false;
    }

    private void slideDrawer(float translationX) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Given only an end value, ObjectAnimator starts from the current translationX, so a slide
        // cancelled halfway goes on from where it stopped.
        mAnimator = ObjectAnimator.ofFloat(mDrawerLayout, "translationX", translationX);
        mAnimator.setDuration(DURATION);
        mAnimator.start();
    }
}
