/*
 * Decodes one JSON text message and calls exactly one listener method: rotation with its value,
 * camera authorization, or unknown for anything else.
 */
package io.flutter.plugins.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the text commands that the cloud phone's agent sends on the data channel.
 * A command is a JSON object: {"cmd":"rotation","value":r} with r a Surface.ROTATION_* value
 * (0 to 3), or {"cmd":"cameraAuthorize"} when the cloud phone asks for the camera.
 */
public class CommandUtils {

    public interface CommandListener {
        void onUnknownCommand(String cmd);

        void onRotation(int orientation);

        void onCameraAuthorize();
    }

    public static void parseCommand(String msg, CommandListener listener) {
        try {
            JSONObject json = new JSONObject(msg);
            switch (json.optString("cmd")) {
                case "rotation":
                    // A rotation message without an integer value throws inside the try, so it
                    // reaches onUnknownCommand.
                    listener.onRotation(json.getInt("value"));
                    return;
                case "cameraAuthorize":
                    listener.onCameraAuthorize();
                    return;
                default:
                    break;
            }
        } catch (JSONException e) {
            // not a command this client knows
        }
        // Reached for malformed JSON and for a missing or unrecognised cmd. The listener gets the
        // original text.
        listener.onUnknownCommand(msg);
    }
}
