package com.yd.elvetia.gameboxlib;

/**
 * Stand-in for the gameboxlib SDK's navigation keys (the vendor SDK is not served); the values
 * are Android's key codes for back, home and menu.
 */
public final class GamePadKey {
    public static final int GAMEPAD_BACK = 4;
    public static final int GAMEPAD_HOME = 3;
    public static final int GAMEPAD_MENU = 82;

    private GamePadKey() {
    }
}
