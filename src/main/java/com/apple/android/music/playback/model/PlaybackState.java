/*
 * Source-only int player states: stopped is 0, playing 1, paused 2.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackState {
    int STOPPED = 0;
    int PLAYING = 1;
    int PAUSED = 2;
}
