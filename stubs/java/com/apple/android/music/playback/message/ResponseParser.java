// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: reads a catalogue answer
// ({"data": [resource, ...]}) into one MediaResponse per resource id.
package com.apple.android.music.playback.message;

import android.util.JsonReader;
import android.util.JsonToken;

import com.apple.android.music.playback.model.MediaResponse;
import com.apple.android.music.playback.model.MediaResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ResponseParser {
    public static Map<String, MediaResponse> parse(InputStream stream) throws IOException {
        Map<String, MediaResponse> responses = new HashMap<>();
        JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        reader.beginObject();
        while (reader.hasNext()) {
            if (!"data".equals(reader.nextName()) || reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
                continue;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    reader.skipValue();
                    continue;
                }
                MediaResponse response = MediaResponseParser.parseResponse(reader);
                if (response.getStoreId() != null) {
                    responses.put(response.getStoreId(), response);
                }
            }
            reader.endArray();
        }
        reader.endObject();
        return responses;
    }
}
