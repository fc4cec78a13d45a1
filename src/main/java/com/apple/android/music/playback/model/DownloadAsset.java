/*
 * Holds the metadata of one downloaded asset: store id, protection type, flavor, file size,
 * artwork and thumbnail URLs, file extension, key URI and a ready flag, plus byte blobs held in
 * three sparse arrays keyed by an integer sub id. A new instance starts from constructor defaults.
 * Setters and putKeys then fill it, or load overwrites the store id, protection type, flavor, size
 * and extension from an AssetMetadataReader stream and merges in the prefixed blob entries. Blob
 * entries are only ever added or replaced, never removed.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.apple.android.music.playback.message.AssetMetadataReader;

import java.io.IOException;
import java.io.InputStream;

public final class DownloadAsset {

    /**
     * Shared zero-length array that putKeys stores in place of a null key, and that load passes to
     * the reader as the fallback for key blobs.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    private long storeId;
    private int protectionType;
    private String flavor;
    /**
     * Starts at -1 and stays there until setFileSize gets a positive value, though load can assign
     * whatever the reader returns.
     */
    private long fileSize = -1;
    private String artworkUrl;
    private String thumbnailUrl;
    private boolean ready;
    private String fileExtension;
    private String drmKeyUri;

    /**
     * Per-sub-id blobs filled by putKeys and by the "s1-", "s2-" and "dp-" entries in load; each
     * map starts with capacity one.
     */
    private SparseArray<byte[]> keyBlobs1;
    private SparseArray<byte[]> keyBlobs2;
    private SparseArray<byte[]> dataPackets;

    /**
     * Starts not ready, with a ".m4p" extension, empty URL strings rather than null, and a null
     * key URI; file size keeps its -1 initializer.
     */
    public DownloadAsset(long storeId, String flavor, int protectionType) {
        this.storeId = storeId;
        this.flavor = flavor;
        this.protectionType = protectionType;
        this.ready = false;
        this.fileExtension = ".m4p";
        this.keyBlobs1 = new SparseArray<>(1);
        this.keyBlobs2 = new SparseArray<>(1);
        this.dataPackets = new SparseArray<>(1);
        this.artworkUrl = "";
        this.thumbnailUrl = "";
    }

    /**
     * Delegates with store id 0, flavor "HQ" and protection type 1.
     */
    public DownloadAsset() {
        this(0, "HQ", 1);
    }

    public long getStoreId() {
        return storeId;
    }

    public int getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(int protectionType) {
        this.protectionType = protectionType;
    }

    public String getFlavor() {
        return flavor;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        // Zero and negative sizes are ignored, so setFileSize(0) leaves either -1 or the last
        // positive value in place.
        if (fileSize > 0) {
            this.fileSize = fileSize;
        }
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getDrmKeyUri() {
        return drmKeyUri;
    }

    public void setDrmKeyUri(String drmKeyUri) {
        this.drmKeyUri = drmKeyUri;
    }

    /**
     * Stores both blobs under the same sub id, replacing any earlier pair; a null blob becomes the
     * empty array, e.g. putKeys(2, k, null) maps 2 to k in the first map and to a zero-length
     * array in the second.
     */
    public void putKeys(int subId, byte[] key1, byte[] key2) {
        if (key1 == null) {
            key1 = EMPTY_BYTES;
        }
        keyBlobs1.put(subId, key1);

        if (key2 == null) {
            key2 = EMPTY_BYTES;
        }
        keyBlobs2.put(subId, key2);
    }

    /**
     * Scalar fields are overwritten, but the blob maps are only added to, so entries from earlier
     * putKeys calls survive unless a loaded key has the same sub id.
     */
    public void load(@NonNull InputStream is) throws IOException {
        final AssetMetadataReader reader = AssetMetadataReader.fromStream(is);

        storeId = reader.getLong("store-id");
        // 0 is passed as the default here, whereas the no-argument constructor uses protection
        // type 1.
        protectionType = reader.getInt("protection-type", 0);
        flavor = reader.getString("flavor");
        fileSize = reader.getLong("file-size");
        fileExtension = reader.getString("file-extension");

        // Read the remaining packets that are keys or data.
        for (String key : reader.getKeys()) {
            if (key.startsWith("s1-")) {
                // The sub id is the text after the three-character prefix, e.g. "s1-12" gives 12;
                // a non-numeric suffix throws NumberFormatException out of load.
                final int subId = Integer.parseInt(key.substring(3));
                keyBlobs1.put(subId, reader.getBytes(key, EMPTY_BYTES));
            } else if (key.startsWith("s2-")) {
                final int subId = Integer.parseInt(key.substring(3));
                keyBlobs2.put(subId, reader.getBytes(key, EMPTY_BYTES));
            } else if (key.startsWith("dp-")) {
                final int subId = Integer.parseInt(key.substring(3));
                // Data packets are read through getData, and no default value is supplied.
                dataPackets.put(subId, reader.getData(key));
            }
        }
    }
}
