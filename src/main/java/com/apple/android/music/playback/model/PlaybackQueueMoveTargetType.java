/*
 * Source-only int constants saying whether a moved queue item goes after or before its target.
 */
package com.apple.android.music.playback.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackQueueMoveTargetType {

    int MOVE_AFTER_TARGET = 1;
    int MOVE_BEFORE_TARGET = 2;

}
