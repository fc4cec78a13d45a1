/*
 * IOException for playback I/O failures of unknown cause, carrying no message.
 */
package com.apple.android.music.playback.model;

import java.io.IOException;

public class UnknownPlaybackIOException extends IOException {

}
