// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: carries a long in the
// two int arguments of a Message (high half in arg1, low half in arg2).
package com.apple.android.music.playback.util;

import android.os.Message;

public final class MessageHelper {
    public static Message putLong(Message message, long value) {
        message.arg1 = (int) (value >>> 32);
        message.arg2 = (int) value;
        return message;
    }

    public static long getLong(Message message) {
        return ((long) message.arg1 << 32) | (message.arg2 & 0xffffffffL);
    }

    public static Message putId(Message message, long id) {
        return putLong(message, id);
    }

    public static long getId(Message message) {
        return getLong(message);
    }
}
