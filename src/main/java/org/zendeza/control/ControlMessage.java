/*
 * Builds each message in a fixed-size heap ByteBuffer in Java's default big-endian order and keeps
 * its backing array. toInputStream wraps that array for the data channel. Each factory fills its
 * buffer exactly to the allocated size, so the array is the whole message with no trailing bytes.
 * Values are narrowed by casts, not checked: an int wider than its field keeps only its low bits.
 */
package org.zendeza.control;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A control message for the agent on the cloud phone, sent as one data-channel message. The
 * encoding is binary and big-endian; byte 0 is the type:
 * <pre>
 * 0 inject keycode  action u8, keycode i32, repeat i32, metaState i32                  (14 bytes)
 * 2 inject touch    action u8, pointerId i64, x i32, y i32, screenWidth u16,
 *                   screenHeight u16, pressure u16 (0..1 as 0..0xFFFF), buttons i32,
 *                   pointerCount u8                                                    (29 bytes)
 * 8 get clipboard   copyKey u8                                                         (2 bytes)
 * 9 set clipboard   sequence i64, paste u8, length i32, text UTF-8                     (14 + length)
 * </pre>
 * The types stay clear of the other first bytes on the channel (17 and 18 for files, 50, 51 and
 * 60 from the phone).
 */
public final class ControlMessage {
    public static final int TYPE_INJECT_KEYCODE = 0;
    public static final int TYPE_INJECT_TOUCH_EVENT = 2;
    public static final int TYPE_GET_CLIPBOARD = 8;
    public static final int TYPE_SET_CLIPBOARD = 9;

    private final byte[] bytes;

    private ControlMessage(ByteBuffer buffer) {
        this.bytes = buffer.array();
    }

    public static ControlMessage createInjectKeycode(int action, int keycode, int repeat, int metaState) {
        // 14 = one type byte + one action byte + three 4-byte ints.
        ByteBuffer b = ByteBuffer.allocate(14);
        b.put((byte) TYPE_INJECT_KEYCODE);
        b.put((byte) action);
        b.putInt(keycode);
        b.putInt(repeat);
        b.putInt(metaState);
        return new ControlMessage(b);
    }

    public static ControlMessage createInjectTouchEvent(int action, long pointerId, int x, int y, int screenWidth,
                                                        int screenHeight, float pressure, int buttons, int pointerCount) {
        // 29 = 1 type + 1 action + 8 pointerId + 4 x + 4 y + 2 width + 2 height + 2 pressure + 4
        // buttons + 1 count.
        ByteBuffer b = ByteBuffer.allocate(29);
        b.put((byte) TYPE_INJECT_TOUCH_EVENT);
        b.put((byte) action);
        b.putLong(pointerId);
        b.putInt(x);
        b.putInt(y);
        // Values up to 65535 keep their bytes even when the short is negative in Java. Example:
        // 40000 is stored as the bytes 0x9C40, while 70000 keeps only its low 16 bits and goes out
        // as 4464.
        b.putShort((short) screenWidth);
        b.putShort((short) screenHeight);
        b.putShort(toFixedPoint16(pressure));
        b.putInt(buttons);
        // Only the low 8 bits are kept, so counts above 255 wrap.
        b.put((byte) pointerCount);
        return new ControlMessage(b);
    }

    public static ControlMessage createGetClipboard(int copyKey) {
        ByteBuffer b = ByteBuffer.allocate(2);
        b.put((byte) TYPE_GET_CLIPBOARD);
        b.put((byte) copyKey);
        return new ControlMessage(b);
    }

    public static ControlMessage createSetClipboard(long sequence, String text, boolean paste) {
        // The length counts UTF-8 bytes, not chars: "héllo" has 5 chars but 6 bytes, which makes
        // the message 20 bytes.
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        // 14 = 1 type + 8 sequence + 1 paste + 4 length.
        ByteBuffer b = ByteBuffer.allocate(14 + raw.length);
        b.put((byte) TYPE_SET_CLIPBOARD);
        b.putLong(sequence);
        b.put((byte) (paste ? 1 : 0));
        b.putInt(raw.length);
        b.put(raw);
        return new ControlMessage(b);
    }

    /** The whole message; available() is its length. */
    public InputStream toInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    /** Pressure clamped to 0..1, as an unsigned 16-bit fixed-point value (1.0 is 0xFFFF). */
    private static short toFixedPoint16(float value) {
        // Example: 0.5 gives round(32767.5) = 32768, stored as 0x8000. -1 clamps to 0, and 1.7 to
        // 0xFFFF, which is -1 as a Java short but the same two bytes. NaN rounds to 0.
        float v = Math.max(0f, Math.min(1f, value));
        return (short) Math.round(v * 0xFFFF);
    }
}
