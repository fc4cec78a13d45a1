// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: reads the metadata file
// of a downloaded asset: an int count, then per entry a UTF key, an int length and that many bytes. Text and numbers
// are stored as UTF-8 text.
package com.apple.android.music.playback.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AssetMetadataReader {
    private final Map<String, byte[]> mEntries = new LinkedHashMap<>();

    private AssetMetadataReader() {
    }

    public static AssetMetadataReader fromStream(InputStream stream) throws IOException {
        AssetMetadataReader reader = new AssetMetadataReader();
        DataInputStream in = new DataInputStream(stream);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            reader.mEntries.put(key, value);
        }
        return reader;
    }

    public Set<String> getKeys() {
        return mEntries.keySet();
    }

    public String getString(String key) {
        byte[] value = mEntries.get(key);
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    public long getLong(String key) throws IOException {
        String value = getString(key);
        if (value == null) {
            throw new IOException("Missing " + key);
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Not a number: " + key, e);
        }
    }

    public int getInt(String key, int defaultValue) throws IOException {
        return mEntries.containsKey(key) ? (int) getLong(key) : defaultValue;
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        byte[] value = mEntries.get(key);
        return value != null ? value : defaultValue;
    }

    public byte[] getData(String key) {
        return mEntries.get(key);
    }
}
