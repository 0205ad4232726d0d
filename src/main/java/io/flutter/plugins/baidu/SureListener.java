/*
 * Callback pair that the reconnect dialog calls after closing: confirm or cancel.
 */
package io.flutter.plugins.baidu;

/**
 * The two answers of ReconnectPopup.
 */
public interface SureListener {
    void onSure();

    void onCancel();
}
