/*
 * Checked playback failure exception with no message or fields of its own.
 */
package com.apple.android.music.playback.model;

public final class PlaybackFailureException extends Exception {
}
