/*
 * Ordered string tag lists for stream resolution and audio quality; the arrays are mutable, so
 * callers must not modify them.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
@Retention(RetentionPolicy.SOURCE)
public @interface StreamTags {

    String[] RESOLUTION_TAGS = {"1080p", "720p", "hdmv", "480p", "sdmv"};

    String[] QUALITY_TAGS = {"HQ", "LWHQ", "LW", "SLW"};

}
