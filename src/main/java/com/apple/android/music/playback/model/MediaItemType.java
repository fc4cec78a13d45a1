/*
 * Source-only int constants for item kinds; the values jump from 1 to 5, so they are not
 * contiguous.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
@Retention(RetentionPolicy.SOURCE)
public @interface MediaItemType {
    int UNKNOWN = 0;
    int SONG = 1;
    int UPLOADED_AUDIO = 5;
}
