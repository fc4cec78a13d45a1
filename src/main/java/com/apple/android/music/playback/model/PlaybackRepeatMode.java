/*
 * Source-only repeat settings off, one and all, held as the ints 0, 1 and 2.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackRepeatMode {

    int REPEAT_MODE_OFF = 0x00000000;

    int REPEAT_MODE_ONE = 0x00000001;

    int REPEAT_MODE_ALL = 0x00000002;
}
