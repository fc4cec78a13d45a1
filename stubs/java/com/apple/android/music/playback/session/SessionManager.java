// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: holds the tokens
// that requests are sent with, one set per process.
package com.apple.android.music.playback.session;

import android.content.Context;

public final class SessionManager {
    private static SessionManager sInstance;

    private volatile String mDeveloperToken;
    private volatile String mUserToken;

    public static synchronized SessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public String getDeveloperToken() {
        return mDeveloperToken;
    }

    public void setDeveloperToken(String developerToken) {
        mDeveloperToken = developerToken;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public void setUserToken(String userToken) {
        mUserToken = userToken;
    }
}
