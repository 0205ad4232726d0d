/*
 * One process-wide holder passes a screenshot string from the launching code to the cloud-phone
 * screen. Because the field is volatile, a value set on one thread is seen by readers on another.
 */
package io.flutter.plugins.util;

/**
 * Holds the last screenshot of the device being opened: an http URL or Base64 image data.
 * The launcher sets it before it starts a cloud-phone screen; a screen clears it before it
 * switches to another device.
 */
public class ScreenDataManager {

    private static final ScreenDataManager INSTANCE = new ScreenDataManager();

    private volatile String mScreenData;

    private ScreenDataManager() {
    }

    public static ScreenDataManager getInstance() {
        return INSTANCE;
    }

    public String getScreenData() {
        return mScreenData;
    }

    /**
     * Passing null clears the stored screenshot.
     */
    public void setScreenData(String screenData) {
        mScreenData = screenData;
    }
}
