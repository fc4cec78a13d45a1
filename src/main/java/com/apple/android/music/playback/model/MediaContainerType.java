/*
 * Source-only int constants for the container kind of a parsed response, which MediaResponseParser
 * sets to NONE, ALBUM or PLAYLIST.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
@Retention(RetentionPolicy.SOURCE)
public @interface MediaContainerType {
    int NONE = 0;
    int ALBUM = 1;
    int PLAYLIST = 2;
}
