/*
 * Records the latest on/off state reported for each hardware type in a map keyed by that type,
 * replacing any earlier state, and logs every report.
 */
package io.flutter.plugins.baidu;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * The state of the local hardware (camera 212, microphone 211, the other sensors) that the cloud
 * phone asks for. The screen opens camera and microphone itself; every other request, each
 * close among them, is kept here as the latest state of that piece (1 on, 0 off).
 */
public class HardwareManager {
    private static final String TAG = "HardwareManager";
    private final SparseIntArray states = new SparseIntArray();

    public HardwareManager(Activity activity) {
    }

    public void registerHardwareState(int sensorType, int state) {
        // A repeated report for the same type overwrites the old entry. Any state other than 1 is
        // logged as off.
        states.put(sensorType, state);
        Log.i(TAG, "hardware " + sensorType + (state == 1 ? " on" : " off"));
    }
}
