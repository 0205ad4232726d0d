/*
 * Decoder callbacks: first frame size, output format change, coded errors, chosen codec name and
 * per-frame decode time.
 */
package elvetia.gamebox;

import android.media.MediaFormat;

public interface DecodeListener {
    void onFirstFrame(int width, int height);

    void onFrameChanged(MediaFormat format);

    void onError(int errorCode, Exception e);

    void onDecodeName(String codecName);

    void collectDecodeTime(int decodeTime);

}
