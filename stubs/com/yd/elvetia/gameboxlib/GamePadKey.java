package com.yd.elvetia.gameboxlib;

import android.view.KeyEvent;

/**
 * Stand-in for the gameboxlib SDK's navigation keys (the vendor SDK is not served); the values
 * are Android's key codes for back, home and menu.
 */
public final class GamePadKey {
    public static final int GAMEPAD_BACK = KeyEvent.KEYCODE_BACK;
    public static final int GAMEPAD_HOME = KeyEvent.KEYCODE_HOME;
    public static final int GAMEPAD_MENU = KeyEvent.KEYCODE_MENU;

    private GamePadKey() {
    }
}
