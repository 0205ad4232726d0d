/*
 * send goes to the StandInASPEngine that attached this channel last; a detach call from any other
 * engine is ignored.
 */
package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's LYNC channel, which carries commands (such as adb shell
 * commands) to the cloud phone of the session it was added to (IASPEngine.addLyncChannel).
 */
public abstract class LyncChannel {
    private StandInASPEngine engine;

    void attach(StandInASPEngine engine) {
        this.engine = engine;
    }

    void detach(StandInASPEngine engine) {
        if (this.engine == engine) {
            this.engine = null;
        }
    }

    /** Sends a command to the cloud phone; false when no session is connected. */
    protected boolean send(String command) {
        StandInASPEngine current = engine;
        return current != null && current.onLync(command);
    }
}
