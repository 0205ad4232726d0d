/*
 * Delivers messages on the main thread to an owner held by a weak reference. Once the owner has
 * been collected, messages are dropped without notice.
 */
package io.flutter.plugins.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands its messages to its owner, held weakly so that a pending
 * message does not keep a closed screen alive.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageHandler> mOwner;

    public CommonHandler(MessageHandler owner) {
        // Bound to the main looper whichever thread creates it, so handleMessage always runs on
        // the UI thread.
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler owner = mOwner.get();
        if (owner != null) {
            owner.handleMessage(msg);
        }
    }
}
