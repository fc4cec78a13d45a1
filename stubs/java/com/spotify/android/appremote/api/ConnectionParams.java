// Stand-in for the Spotify App Remote SDK, which is not served here: the connection parameters, which the stand-in
// connection does not need.
package com.spotify.android.appremote.api;

public class ConnectionParams {
    public static class Builder {
        public Builder(String clientId) {
        }

        public Builder setRedirectUri(String redirectUri) {
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams();
        }
    }
}
