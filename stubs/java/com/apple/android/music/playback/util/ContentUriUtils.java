// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: tells whether a media
// URI can be read on the device without the network (only file URIs can be checked here).
package com.apple.android.music.playback.util;

import android.net.Uri;

import java.io.File;

public final class ContentUriUtils {
    public static boolean isReadableUri(Uri uri) {
        return "file".equals(uri.getScheme()) && uri.getPath() != null && new File(uri.getPath()).canRead();
    }
}
