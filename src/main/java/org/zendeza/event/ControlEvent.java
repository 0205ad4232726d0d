/*
 * The keys are fixed at declaration, so the numbers can be sent or compared directly; ordinal() is
 * not the key.
 */
package org.zendeza.event;

/**
 * The virtual navigation keys of the cloud phone. DeviceControlImpl switches on the key: 111 back,
 * 112 home, 113 menu (recent apps).
 */
public enum ControlEvent {
    CONTROL_EVENT_BACK(111),
    CONTROL_EVENT_HOME(112),
    CONTROL_EVENT_MENU(113);

    private final int key;

    ControlEvent(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
