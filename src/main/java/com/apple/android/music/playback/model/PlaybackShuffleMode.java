/*
 * Source-only int shuffle settings, where SHUFFLE_MODE_OFF is 0 and SHUFFLE_MODE_SONGS is 1.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackShuffleMode {
    int SHUFFLE_MODE_OFF = 0x00000000;
    int SHUFFLE_MODE_SONGS = 0x00000001;
}
