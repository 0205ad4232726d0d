/*
 * Bridges the local Android soft keyboard to a remote engine: the view stays hidden until the
 * engine reports a focused remote input field. Engine callbacks arrive through IIMEListener,
 * possibly off the main thread, and are posted to the UI thread. There they record focus, move the
 * view to the remote caret position, and show or hide the keyboard. Hardware keys pass through the
 * key listener, and keyboard text passes through the wrapped InputConnection, both ending at
 * engine.sendKeyboardEvent. A global layout listener infers keyboard visibility from the window's
 * visible frame, reports it to the engine, and shifts the whole root view up so the caret stays
 * above the keyboard.
 */
package com.aliyun.wuying.aspsdk.aspengine.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.wuying.aspsdk.aspengine.IASPEngine;
import com.aliyun.wuying.aspsdk.aspengine.IIMEListener;
import com.aliyun.wuying.aspsdk.utils.AspEngineUtils;
import com.aliyun.wuying.aspsdk.utils.LogUtil;

import java.util.List;

/**
 * 用于显示云手机远端输入法信息，可以将此View添加到XML布局，形成输入框
 */
class IMEView extends EditText implements IIMEListener {
    private final static String TAG = "IMEView";

    /**
     * Created in initialize on the constructing thread's looper. It runs the Ctrl auto-release
     * task and is nulled by release.
     */
    private Handler handler;
    private Runnable ctrlReleaseTask;
    /**
     * Key code of the Ctrl key currently considered held; 0 means none is held.
     */
    private int heldCtrlKeyCode;


    private long lastClickTime;
    private InputMethodManager inputMethodManager = null;
    private IASPEngine engine = null;
    private boolean imeFocused = false;
    private boolean forbidSoftKeyboard = false;
    private int keypadOffset = 0;
    private IIMEListener imeListener = null;
    /**
     * Height hidden below the visible frame at the first layout pass, taken as the "keyboard
     * hidden" reference; -1 until that pass.
     */
    private int keyboardBaseline = -1;
    /**
     * -1 before the first layout pass, then 1 when the keyboard is judged shown and 0 otherwise.
     */
    private int imeStatus = -1;
    /**
     * Height passed to setViewHeight; a non-positive value disables the vertical offset correction
     * in updateTranslation.
     */
    private int viewHeight = -1;
    private IMEInputConnection connectionWrapper = null;

    private boolean showImeOnFocus = true; // 是否需要每次imefocus变更就实际ime可见状态
    /**
     * Shared timestamp: a synthetic Shift up reuses the one stamped by the preceding Shift down,
     * and the Enter pair also writes it.
     */
    private long lastKeyTime;
    private InputMethodObserver settingsObserver;

    /**
     * Returns false when no engine is set, otherwise whatever the engine reports for the original
     * event. If Shift is held (except on devices the utility flags), each key event is preceded by
     * a synthetic left-Shift event of the same action. The synthetic Shift up is sent before the
     * key's own up.
     */
    static boolean dispatchKeyToEngine(IMEView imeView, KeyEvent event) {

        if (imeView.engine != null) {
            if(!AspEngineUtils.isXiaomiDevice() && event.isShiftPressed()){
                // 非小米设备上，按下shift时额外向远端补发shift按下/抬起事件
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    imeView.lastKeyTime = SystemClock.uptimeMillis();
                    KeyEvent shiftEvent = new KeyEvent(imeView.lastKeyTime, imeView.lastKeyTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
                    imeView.engine.sendKeyboardEvent(shiftEvent);
                } else {
                    KeyEvent shiftEvent = new KeyEvent(imeView.lastKeyTime, imeView.lastKeyTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
                    imeView.engine.sendKeyboardEvent(shiftEvent);
                }
            }
            return imeView.engine.sendKeyboardEvent(event);
        }
        return false;
    }

    /**
     * True only for the top-row keys 0 to 9 with Shift not pressed, so shifted digit keys are not
     * treated as digits.
     */
    static boolean isDigitKeyCode(IMEView imeView, KeyEvent event){
        int keyCode = event.getKeyCode();
        return !event.isShiftPressed() && (keyCode == KeyEvent.KEYCODE_0
                || keyCode == KeyEvent.KEYCODE_1
                || keyCode == KeyEvent.KEYCODE_2
                || keyCode == KeyEvent.KEYCODE_3
                || keyCode == KeyEvent.KEYCODE_4
                || keyCode == KeyEvent.KEYCODE_5
                || keyCode == KeyEvent.KEYCODE_6
                || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8
                || keyCode == KeyEvent.KEYCODE_9);
    }

    /**
     * Caches the display label of the current default input method and re-reads it whenever the
     * observed settings change. If no enabled method matches the default id, the previously cached
     * label is kept.
     */
    public class InputMethodObserver extends ContentObserver {
        private Context context;
        private String inputMethodLabel;

        public InputMethodObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
            refreshInputMethodLabel();
        }

        private void refreshInputMethodLabel() {
            String currentIMEId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodList = imm.getEnabledInputMethodList();
            for (InputMethodInfo inputMethod : inputMethodList) {
                if (inputMethod.getId().equals(currentIMEId)) {
                    inputMethodLabel = inputMethod.loadLabel(context.getPackageManager()).toString();
                    Log.d(TAG, "Processing key for input method: " + inputMethodLabel);
                    break;
                }
            }
        }

        /**
         * The first name is matched case-sensitively against the label, the second against the
         * lower-cased label, so the second argument must be lower case to ever match; with no
         * cached label the result is false.
         */
        public boolean matchesInputMethod(String chineseName, String englishName) {
            if (inputMethodLabel == null) {
                return false;
            }
            return inputMethodLabel.contains(chineseName) || inputMethodLabel.toLowerCase().contains(englishName);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshInputMethodLabel();
        }
    }


    public IMEView(Context context) {
        super(context);
        initialize(context);
    }

    public IMEView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IMEView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.handler = new Handler();
        // Fires 300 ms after a Ctrl down without a matching up. It sends a synthetic up for the
        // held key to the engine and clears the held state.
        this.ctrlReleaseTask = new Runnable() {
            @Override
            public void run() {
                if (heldCtrlKeyCode != 0) {
                    long eventTime = SystemClock.uptimeMillis();
                    KeyEvent keyUp = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, heldCtrlKeyCode, 0);
                    dispatchKeyToEngine(IMEView.this, keyUp);
                    heldCtrlKeyCode = 0;
                    Log.d(TAG, "Auto-sent CTRL UP event");
                }
            }
        };
        this.heldCtrlKeyCode = 0;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view starts GONE and only becomes visible in showSoftKeyboard.
        setVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setBackgroundColor(Color.TRANSPARENT); //Always transparent
        setTextColor(Color.BLACK); ///Always black color
        setCursorVisible(false);
        setClickable(false); //点击事件不需要获取，触屏指令会将点击事件发到远端，执行相关任务即可
        setEms(10);
        // Infers keyboard visibility without an IME callback, assuming it is hidden at the first
        // layout. Example: root height 2400 and visible bottom 2280 give a baseline of 120. When
        // the keyboard opens and the bottom drops to 1400, the difference of 1000 exceeds 120, so
        // the status becomes 1. The engine is told only when the status changes.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView().getHeight();
            int visibleBorder = r.bottom;
            int heightDiff = screenHeight - visibleBorder;
            if (keyboardBaseline < 0) {
                keyboardBaseline = heightDiff;
            }
            if (engine != null) {
                int newStatus = heightDiff > keyboardBaseline?1:0;
                if (imeStatus != newStatus) {
                    LogUtil.d("IMEView", "onGlobalLayoutListener imeStatus " + newStatus);
                    imeStatus = newStatus;
                    engine.setImeStatus(imeStatus);
                }
            } else {
                // Without an engine the status is forced to 0, so updateTranslation resets the
                // root translation.
                imeStatus = 0;
            }
            //未激活状态也需要更新params y移动
            updateTranslation();
        });
        // Any editor action, not only Done, is turned into an Enter down and up pair with one
        // shared timestamp. Returning true stops the EditText's default action handling.
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d(TAG, " onEditorAction " + actionId);
                if (event != null) {
                    LogUtil.d(TAG, " onEditorAction  event " + event.toString());
                }
                lastKeyTime = SystemClock.uptimeMillis();
                KeyEvent keyDownEvent = new KeyEvent(lastKeyTime, lastKeyTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0);
                dispatchKeyToEngine(IMEView.this, keyDownEvent);
                KeyEvent keyUpEvent = new KeyEvent(lastKeyTime, lastKeyTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0);
                dispatchKeyToEngine(IMEView.this, keyUpEvent);
                return true;
            }
        });

        // Registered with descendants on the secure-settings URI, so any secure setting change
        // refreshes the label; unregistered in release.
        settingsObserver = new InputMethodObserver(new Handler(), context);
        context.getContentResolver().registerContentObserver(
                Settings.Secure.CONTENT_URI,
                true,
                settingsObserver
        );
        // Order matters. Volume keys go to the system, Ctrl is forwarded and tracked, and Shift is
        // dropped locally because dispatchKeyToEngine synthesizes it. Letters and digits are
        // swallowed when the matching input method is active, and everything else goes to the
        // engine.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, " onKey " + event.toString());
                // 硬件音量键
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN  ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) { // 静音键
                    return false; // 不传递到远端，不消费事件
                }

                // ctrl按下后启动定时器，未收到抬起时自动补发抬起事件
                if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    // The Ctrl event is sent first, and the auto-release timer is started or
                    // cancelled only when the engine accepted it.
                    boolean consumedEvent = dispatchKeyToEngine(IMEView.this, event);
                    if (consumedEvent) {
                        IMEView.this.handleCtrlKey(keyCode, event);
                    }
                    return consumedEvent;
                }
                // Shift键不传递到远端
                if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT){
                    return false;
                }


                // 使用搜狗输入法时，过滤掉字母和数字按键
                if (Character.isLetter(event.getUnicodeChar()) || isDigitKeyCode(IMEView.this, event)) {
                    // Returning true consumes the key here without sending it to the engine.
                    if (settingsObserver.matchesInputMethod("搜狗", "sogou")) {
                        return true;
                    }
                }
                return dispatchKeyToEngine(IMEView.this, event);
            }
        });
    }

    /**
     * Every Ctrl down, including auto-repeats, restarts the 300 ms timer and records the key. A
     * real up before the timer fires cancels it. If the timer fires first, the engine receives the
     * synthetic up, and a later real up is still forwarded by the key listener.
     */
    private void handleCtrlKey(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            // 取消之前的自动释放任务（如果存在）
            handler.removeCallbacks(ctrlReleaseTask);

            // 记录按下的 CTRL 键
            heldCtrlKeyCode = keyCode;

            // 延迟 300ms 自动发送 UP 事件
            handler.postDelayed(ctrlReleaseTask, 300);
            Log.d(TAG, "CTRL DOWN detected, starting auto-release timer");

        } else if (action == KeyEvent.ACTION_UP) {
            // 收到真实的 UP 事件，取消自动释放
            heldCtrlKeyCode = 0;
            handler.removeCallbacks(ctrlReleaseTask);
            Log.d(TAG, "CTRL UP received, canceling auto-release");
        }
    }

    /**
     * Computes how far to lift the root view so the caret point clears the keyboard plus a margin.
     * Example: screen 2400, visible bottom 1400, offset 0 gives keypadHeight 1000. With getY 1800,
     * extraHeight is min(600, 96) = 96, and pointOffset is 0. Since 1800 > 2400 - 1096 = 1304,
     * translationY becomes -(1800 - 1304) = -496.
     */
    private void updateTranslation() {
        float translationY = 0;
        String msg;
        if (imeFocused && imeStatus > 0) {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom + keypadOffset;
            // The margin is 4% of the screen height, capped by the distance from the view's y to
            // the screen bottom.
            int extraHeight = Math.min((int) (screenHeight - getY()), (int)(screenHeight * 0.04));
            int pointOffset = 0;
            if (viewHeight > 0) {
                // Half the gap between screen height and viewHeight is added to the caret y; for
                // example, 2400 and 2000 give 200.
                pointOffset = (screenHeight - viewHeight) / 2;
            }
            if (getY() + pointOffset > screenHeight - (keypadHeight + extraHeight)) {
                translationY = -(getY() + pointOffset - (screenHeight - keypadHeight - extraHeight));
            }
            msg = "ime view translation pointY:" + getY() + ", pointOffset: " + pointOffset + ", screenHeight: " + screenHeight
                    + ", keypadHeight: " + keypadHeight + ", extraHeight: " + extraHeight + ", translationY: " + translationY;

        } else {
            msg = "OnGlobalLayout focus:" + imeFocused + ", setTranslationY: 0";
        }
        LogUtil.i(TAG, msg);
        // The translation is applied to the root view, so the whole window content moves, and it
        // is reset to 0 whenever the keyboard is hidden or focus is lost.
        getRootView().setTranslationY(translationY);
    }

    /**
     * Detaches from the engine, hides the keyboard, stops observing settings, and drops pending
     * callbacks; the handler is null afterwards.
     */
    public void release() {
        if (engine != null) {
            engine.unregisterIMEListener(this);
        }
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        if (settingsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }

        // 清理 Handler 的 Runnable
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setKeypadOffset(int keypadOffset) {
        this.keypadOffset = keypadOffset;
    }

	 /**
	  * Only the height is kept; the width argument is ignored.
	  */
	 public void setViewHeight(int texWidth, int texHeight) {
        this.viewHeight = texHeight;
    }

    /**
     * The view is not clickable, so callers must feed touches here. Two ACTION_UP events less than
     * 200 ms apart count as a double tap. Example: ups at 1000 and 1150 differ by 150, so the
     * keyboard is shown if the remote field is focused and showing on focus is enabled.
     */
    public void handleTouchEvent(MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (lastClickTime == 0 || event.getEventTime() - lastClickTime >= 200) {
            } else {
                LogUtil.i(TAG, "It is a double click");
                // 只有在输入框聚焦时才弹出键盘
                if (imeFocused && showImeOnFocus) {
                    showSoftKeyboard();
                }
            }
            // Updated on every up, so a third up 150 ms later also counts as a double tap.
            lastClickTime = event.getEventTime();
        }
    }


    /**
     * Setting the same engine does nothing. Otherwise the listener moves from the old engine to
     * the new one, and an existing connection wrapper is redirected so typed text follows the
     * change.
     */
    public void setEngine(IASPEngine engine) {
        if (this.engine != engine) {
            if (this.engine != null) {
                this.engine.unregisterIMEListener(this);
            }
            this.engine = engine;
            if (this.connectionWrapper != null) {
                this.connectionWrapper.setEngine(engine);
            }
            if (this.engine != null) {
                this.engine.registerIMEListener(this);
            }
        }
    }

    public void setImeListener(IIMEListener iimeListener) {
        imeListener = iimeListener;
    }

    /**
     * 设置禁止弹出软键盘
     *
     * @param forbidState forbidState为true表示禁止弹出软键盘，这种情况在禁止IME输入的场景下使用
     */
    public void setForbidSoftKeyboard(boolean forbidState) {
        LogUtil.i(TAG, "forbidSoftKeyboard: " + forbidState);
        this.forbidSoftKeyboard = forbidState;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        LogUtil.i(TAG, "hideSoftKeyboard");
        // Runs directly on the main thread; from other threads the same steps are posted to the
        // view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * 设置是否每次imefocus变更（聚焦）就显示输入法
     * @param showOnFocus 是否需要每次imefocus变更就实际ime可见状态
     */
    public void setShowImeOnFocus(boolean showOnFocus) {
        LogUtil.i(TAG, "shouldProactivelyShowIME: " + showOnFocus);
        this.showImeOnFocus = showOnFocus;
    }

    public boolean isSoftKeyboardShown() {
        LogUtil.i(TAG, "isSoftKeyBoardDisplay: " + imeStatus);
        // Reflects the last layout-derived status, so it is false before the first layout pass.
        return imeStatus > 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, " dispatchKeyEvent " + event.toString());
        return super.dispatchKeyEvent(event);
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyboard() {
        LogUtil.i(TAG, "showSoftKeyboard");
        // While showing is forbidden, every request is dropped silently, including those triggered
        // by focus, location and double tap.
        if (forbidSoftKeyboard) {
            LogUtil.i(TAG, "forbidSoftKeyboard");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Text is cleared for each session. The view is made visible and focused first because
            // showSoftInput acts on the focused view.
            setText("");
            setVisibility(View.VISIBLE);
            requestFocus();
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setText("");
                    setVisibility(View.VISIBLE);
                    requestFocus();
                    inputMethodManager.showSoftInput(IMEView.this, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    }

    public void clearImeListener() {
        imeListener = null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection != null) {
            // One wrapper is built from the first connection and the current engine and returned
            // for all later calls; connections created afterwards by the superclass are not
            // wrapped.
            if (connectionWrapper == null) {
                connectionWrapper = new IMEInputConnection(this, engine, connection, true);
            }
            connection = connectionWrapper;
        }
        return connection;
    }

    @Override
    public void onImeFocusUpdate(boolean focus, boolean isPassword) {
        // Posted so state changes and keyboard calls run on the UI thread. The flag is updated
        // before the outer listener is notified and before the keyboard is toggled. A password
        // field switches the input type to the password variation, and losing focus hides the
        // keyboard and the view.
        post(new Runnable() {
            @Override
            public void run() {
                imeFocused = focus;
                LogUtil.i(TAG, "onImeFocusUpdate " + focus + ", is password: " + isPassword);
                if (imeListener != null) {
                    imeListener.onImeFocusUpdate(focus, isPassword);
                }
                // control the keyboard
                if (focus) {
                    setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
                    if (showImeOnFocus) {
                        showSoftKeyboard();
                    }
                } else {
                    hideSoftKeyboard();
                }
            }
        });
    }

    @Override
    public void onImeLocationUpdate(int x, int y) {
        // Moves this view to the reported caret coordinates. If the field is focused but the
        // keyboard is not shown, it shows the keyboard, and the following layout pass will update
        // the translation. Otherwise the translation is recomputed immediately. The outer listener
        // is notified last.
        post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "onImeLocationUpdate " + x + " " + y);
                IMEView.this.setX(x);
                IMEView.this.setY(y);
                if (imeFocused && !isSoftKeyboardShown()) {
                    if (showImeOnFocus) {
                        showSoftKeyboard();
                    }
                } else {
                    updateTranslation();
                }
                if (imeListener != null) {
                    imeListener.onImeLocationUpdate(x, y);
                }
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }
}
