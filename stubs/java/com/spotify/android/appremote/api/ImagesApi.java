// Stand-in for the Spotify App Remote SDK, which is not served here: there is no Spotify app to fetch artwork from, so
// every image request fails.
package com.spotify.android.appremote.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.ImageUri;

public class ImagesApi {
    public CallResult<Bitmap> getImage(ImageUri imageUri) {
        return new CallResult<>(new Handler(Looper.getMainLooper()), null,
                new IllegalStateException("No image for " + imageUri.raw));
    }
}
