// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: finds the storefront of
// the signed-in user (GET /v1/me/storefront with the session's tokens), once per user token.
package com.apple.android.music.playback.message;

import android.util.JsonReader;

import com.apple.android.music.playback.engine.PlaybackEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class StoreFrontResolver {
    private static final String API_URL = "https://api.music.apple.com/v1";
    private static String sUserToken;
    private static String sStoreFront;

    public static synchronized String resolve(PlaybackEnvironment environment) throws IOException {
        String userToken = environment.getUserToken();
        if (sStoreFront != null && userToken != null && userToken.equals(sUserToken)) {
            return sStoreFront;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("neplayer.apple.endpoint", API_URL) + "/me/storefront").openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("User-Agent", environment.getUserAgent());
            conn.setRequestProperty("Authorization", "Bearer " + environment.getDeveloperToken());
            conn.setRequestProperty("Music-User-Token", userToken);
            if (conn.getResponseCode() < 200 || conn.getResponseCode() > 299) {
                throw new IOException("Storefront request failed: " + conn.getResponseCode());
            }
            sStoreFront = readFirstId(new JsonReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)));
            sUserToken = userToken;
            return sStoreFront;
        } finally {
            conn.disconnect();
        }
    }

    private static String readFirstId(JsonReader reader) throws IOException {
        String id = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (!"data".equals(reader.nextName())) {
                reader.skipValue();
                continue;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    if ("id".equals(reader.nextName()) && id == null) {
                        id = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            reader.endArray();
        }
        reader.endObject();
        return id;
    }
}
