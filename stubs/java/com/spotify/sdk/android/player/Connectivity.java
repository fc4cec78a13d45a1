// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: the network kinds.
package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

public enum Connectivity {
    OFFLINE,
    MOBILE,
    WIRED,
    WIRELESS;

    public static Connectivity fromNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return WIRED;
            default:
                return WIRELESS;
        }
    }
}
