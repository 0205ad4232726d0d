/*
 * Turns Base64 image text into a Bitmap and returns null for bad input instead of throwing.
 */
package io.flutter.plugins.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Image helpers.
 */
public class BitmapUtils {

    /**
     * Decodes Base64 image data, with or without a "data:image/...;base64," prefix.
     *
     * @return the bitmap, or null for empty or undecodable data
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // Cuts at the first comma only for a data: prefix, so "data:image/png;base64,AAAA" keeps
        // "AAAA". Plain Base64 gets index -1 and keeps the whole string.
        int comma = base64.startsWith("data:") ? base64.indexOf(',') : -1;
        String data = base64.substring(comma + 1).trim();
        if (data.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 ends here. Bytes that decode but are no image also
            // give null, from decodeByteArray.
            return null;
        }
    }
}
