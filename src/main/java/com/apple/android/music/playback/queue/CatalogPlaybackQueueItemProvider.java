package com.apple.android.music.playback.queue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.apple.android.music.playback.message.ResponseParser;
import com.apple.android.music.playback.message.StoreFrontResolver;
import com.apple.android.music.playback.model.CursorMediaItems;
import com.apple.android.music.playback.model.MediaIOException;
import com.apple.android.music.playback.model.MediaResource;
import com.apple.android.music.playback.model.MediaResponse;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.queue.storage.QueueDataStore;
import com.apple.android.music.playback.reporting.PlaybackReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link PlaybackQueueItemProvider} for catalog resources.
 */
public final class CatalogPlaybackQueueItemProvider extends AbstractPlaybackQueueItemProvider {
    /**
     * Parcelable factory method.
     */
    public static final Parcelable.Creator<CatalogPlaybackQueueItemProvider> CREATOR = new Parcelable.Creator<CatalogPlaybackQueueItemProvider>() {
        /**
         * Returns a new instance pertaining to the specified {@link Parcel}.
         *
         * @param source The {@link Parcel} to read.
         *
         * @return The newly created instance.
         *
         * @see Parcelable.Creator#createFromParcel(Parcel)
         */
        @Override
        public CatalogPlaybackQueueItemProvider createFromParcel(Parcel source) {
            return new CatalogPlaybackQueueItemProvider(source);
        }

        /**
         * Returns a new array of the specified size.
         *
         * @param size The size of the array.
         *
         * @return The newly created array.
         *
         * @see Parcelable.Creator#newArray(int)
         */
        @SuppressWarnings("all")
        @Override
        public CatalogPlaybackQueueItemProvider[] newArray(int size) {
            return new CatalogPlaybackQueueItemProvider[size];
        }
    };

    /**
     * The base URI of the catalog API.
     */
    private final Uri CATALOG_URI = Uri.parse(System.getProperty("neplayer.apple.endpoint", "https://api.music.apple.com/v1") + "/catalog/");

    /**
     * The serial version identifier.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The catalog resource identifiers.
     */
    private String[] ids;
    /**
     * The playlist/album/etc resource type.
     */
    private int containerType = 0;
    /**
     * The song/video/etc resource type.
     */
    private int itemType = 0;
    /**
     * The last known best media resource results for our resource requests.
     */
    private volatile List<MediaResource> items;
    /**
     * The last known media type.
     */
    private volatile int mediaType = 0;
    /**
     * The last known canonical store identifier.
     */
    private volatile String storeId = null;
    /**
     * The queue data store cursor.
     */
    private volatile Cursor cursor;
    /**
     * Whether this provider has been released.
     */
    private boolean released;

    /**
     * Constructs a new empty instance.
     *
     * @see Parcelable
     */
    public CatalogPlaybackQueueItemProvider() {

    }

    /**
     * Constructs a new instance from the specified {@link Parcel}.
     */
    private CatalogPlaybackQueueItemProvider(Parcel parcel) {
        super(parcel);
        // The length is written ahead of the array so it can be allocated here before
        // readStringArray fills it. The reads must follow writeToParcel's order: ids,
        // containerType, itemType.
        this.ids = new String[parcel.readInt()];
        parcel.readStringArray(ids);
        this.containerType = parcel.readInt();
        this.itemType = parcel.readInt();
    }

    /**
     * Constructs a new instance.
     */
    private CatalogPlaybackQueueItemProvider(Builder builder) {
        // The builder's ids array is kept as the same reference, not copied. The implicit super()
        // call has already set currentIndex and anchorIndex to -1.
        ids = builder.ids;
        containerType = builder.containerType;
        itemType = builder.itemType;
        shuffleMode = builder.shuffleMode;

        startItemIndex = builder.startItemIndex;
    }

    @Override
    public int size() {
        // Always synchronize when accessing catalog data.
        synchronized (this) {
            // The cursor wins over the in-memory list. After refreshItems swaps in the stored
            // cursor, items is null, so only one source is ever read.
            if (cursor != null)
                return cursor.getCount();
            else if (items != null)
                return items.size();
            else return 0;
        }
    }

    @Nullable
    @Override
    public PlayerMediaItem getItem(int index) {
        // Always synchronize when accessing catalog data.
        synchronized (this) {
            if (cursor != null && index >= 0 && index < cursor.getCount()) {
                // moveToPosition changes the shared cursor's position, so the move and the read
                // must stay under the same lock.
                cursor.moveToPosition(index);
                return CursorMediaItems.fromCursor(cursor);
            } else if (items != null && index >= 0 && index < items.size()) {
                return items.get(index);
            }

            return null;
        }
    }

    @Nullable
    @Override
    public String getStoreId() {
        // Only a single-id load sets this. A multi-id load leaves it null.
        return storeId;
    }

    @Override
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public void reportItem(@NonNull PlaybackReporter reporter, int index) {
        super.reportItem(reporter, index);

        PlayerMediaItem item = getItem(index);
        if (item != null) {
            String storeId = getStoreId();
            // For media type 2 the store id goes through as a string, possibly null. For other
            // types it must be decimal digits, or Long.parseLong throws NumberFormatException.
            if (mediaType != 2) {
                if (storeId != null)
                    reporter.setStoreId(Long.parseLong(storeId));
            } else reporter.setStoreIdString(storeId);
            String subscriptionStoreId = item.getSubscriptionStoreId();
            if (subscriptionStoreId != null)
                reporter.setSubscriptionStoreId(Long.parseLong(subscriptionStoreId));
        }
    }

    @Override
    public void release(boolean deleteStore) {
        super.release(deleteStore);

        // Close the cursor if we have one.
        synchronized (this) {
            released = true;
            if (cursor != null) {
                cursor.close();
            }
        }

        // queue is null when prepare was never called, and then there is no store to delete.
        if (deleteStore && queue != null) {
            QueueDataStore queueDataStore = new QueueDataStore(queue);
            queueDataStore.delete(this);
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        // Must match readExternal's order exactly, after the base class fields.
        output.writeObject(ids);
        output.writeInt(containerType);
        output.writeInt(itemType);
    }

    @SuppressWarnings("all")
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        ids = (String[])input.readObject();
        containerType = input.readInt();
        itemType = input.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The explicit length lets the reading constructor size its array before readStringArray.
        dest.writeInt(ids.length);
        dest.writeStringArray(ids);
        dest.writeInt(containerType);
        dest.writeInt(itemType);
    }

    @Override
    protected void loadItems() throws IOException {
        // Validate resource identity.
        if (ids == null || ids.length == 0)
            throw new IOException(new IllegalArgumentException("Subscription item ids cannot be empty"));

        QueueDataStore queueDataStore = new QueueDataStore(queue);
        // Rows already persisted for this provider take priority over a network fetch.
        cursor = queueDataStore.query(this);

        if (cursor.getCount() == 0) {
            // An empty cursor is closed and cleared so that size() and getItem() fall back to the
            // in-memory items.
            cursor.close();
            cursor = null;

            // Validate the network reachability.
            if (!environment.isNetworkReachable())
                throw new MediaIOException("Network is unreachable with current settings");

            String storeFront = StoreFrontResolver.resolve(environment);
            // Validate store front.
            if (storeFront == null)
                throw new IOException(new IllegalStateException("User store front identifier cannot be null"));

            // Open the network connection for the request.
            HttpURLConnection conn = null;
            // Placeholder only; the value is always overwritten by getResponseCode or the catch
            // rethrows.
            int responseCode = HttpURLConnection.HTTP_OK;

            try {
                conn = openConnection(storeFront);
                responseCode = conn.getResponseCode();
            } catch (IOException ex) {
                // The connection is released before rethrowing, so a failed request leaves nothing
                // open.
                disconnectQuietly(conn);
                throw ex;
            }

            // Check for the absence of a HTTP error response header.
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode > 299) {
                disconnectQuietly(conn);
                throw new IOException();
            }

            // Download and parse the response.
            Map<String, MediaResponse> mediaResponses = Collections.emptyMap();
            InputStream stream = null;
            try {
                stream = conn.getInputStream();
                mediaResponses = ResponseParser.parse(stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        // Swallow
                    }
                }

                disconnectQuietly(conn);
            }

            // There are two possible cases, either the resource translated to a single
            // or to a collection of items.
            if (ids.length == 1) {
                MediaResponse mediaResponse = mediaResponses.get(ids[0]);
                if (mediaResponse != null) {
                    mediaType = mediaResponse.getMediaType();
                    storeId = mediaResponse.getStoreId();
                    items = mediaResponse.getItems();
                }
            } else {
                mediaType = 0;
                storeId = null;
                // ids.length is only an initial capacity. A container id can contribute many
                // items.
                items = new ArrayList<MediaResource>(ids.length);

                for (String id : ids) {
                    MediaResponse mediaResponse = mediaResponses.get(id);
                    if (mediaResponse != null) {
                        items.addAll(mediaResponse.getItems());
                    }
                }
            }

            // Nothing is persisted for an empty result, and a later load will hit the network
            // again.
            if (items != null && !items.isEmpty()) {
                // Persist the fetched items in the background.
                executor.submit(new RefreshTask());
            }
        }

        // Message 1 means "loaded". It is sent even when no items were found, in which case size()
        // returns 0.
        handler.sendEmptyMessage(1);
    }

    /**
     * Runs on the executor after loadItems. Until store() finishes, readers keep using the
     * in-memory list.
     */
    void refreshItems() {
        if (items != null && !items.isEmpty()) {
            QueueDataStore queueDataStore = new QueueDataStore(queue);
            int itemsModified = queueDataStore.store(this, items);
            // Switch to the stored cursor and drop the in-memory items.
            if (itemsModified != 0) {
                synchronized (this) {
                    if (!released) {
                        cursor = queueDataStore.query(this);
                        items = null;
                    }
                }
            }
        }
    }

    /**
     * Opens a network connection for the supplied store front Identifier.
     *
     * @param storeFront The resolved store front identifier for the user.
     *
     * @return The {@link HttpURLConnection} instance upon request dispatch.
     *
     * @throws IOException Thrown if any issues occur with opening the HTTP connection.
     */
    private HttpURLConnection openConnection(String storeFront) throws IOException {
        final StringBuilder builder = new StringBuilder();

        // Comma-joins the ids; for example {"1", "2", "3"} becomes "1,2,3".
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i < ids.length - 1) {
                builder.append(',');
            }
        }

        final Uri.Builder url = CATALOG_URI.buildUpon();
        url.appendPath(storeFront);

        // containerType 1 maps to albums and 2 to playlists. 0 defers to itemType, where 1 maps to
        // songs and 2 to music-videos. Any other value adds no resource path after the storefront.
        switch (containerType) {
            case 1:
                url.appendPath("albums");
                break;

            case 2:
                url.appendPath("playlists");
                break;

            case 0:
                // Without a container, the path depends on the item type.
                switch (itemType) {
                    case 1:
                        url.appendPath("songs");
                        break;

                    case 2:
                        url.appendPath("music-videos");
                        break;
                }
                break;
        }

        url.appendQueryParameter("ids", builder.toString());

        // Build, prepare, connect and return the underlying request.
        final HttpURLConnection conn = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        // 10 * 1000 ms = 10 seconds.
        conn.setConnectTimeout(10 * 1000); // Wait for no more than ten seconds for the initial connection to be established.
        conn.setReadTimeout(10 * 1000); // For subsequent reads we use a read timeout too in order to detect lost network conditions.
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("User-Agent", environment.getUserAgent());
        // The developer token authorizes the request.
        conn.addRequestProperty("Authorization", "Bearer " + environment.getDeveloperToken());
        // Now we may open the underlying connection and dispatch the request.
        conn.connect();
        // The caller owns the returned connection and must disconnect it.
        return conn;
    }

    /**
     * Disconnects the connection if any, ignoring any failure.
     */
    private void disconnectQuietly(HttpURLConnection conn) {
        // conn is null when openConnection threw before returning.
        if (conn == null)
            return;

        try {
            conn.disconnect();
        } catch (Exception ex) {
            // Swallow.
        }
    }

    /**
     * A {@link CatalogPlaybackQueueItemProvider} builder.
     */
    public static final class Builder {
        /**
         * The catalog resource identifiers.
         */
        String[] ids;
        /**
         * The playlist/album/etc resource type.
         */
        int containerType;
        /**
         * The song/video/etc resource type.
         */
        int itemType;
        /**
         * The index of the item to start playback at.
         */
        int startItemIndex = -1;
        /**
         * The shuffle mode.
         */
        int shuffleMode = 0;

        /**
         * Sets the ids.
         *
         * @param itemType The item type.
         * @param ids The ids.
         *
         * @return The instance.
         */
        public Builder items(int itemType, String... ids) {
            // items() and containers() overwrite each other, so the last call wins and zeroes the
            // other type.
            this.containerType = 0;
            this.itemType = itemType;
            this.ids = ids;
            return this;
        }

        /**
         * Sets the ids.
         *
         * @param containerType The container type.
         * @param ids The ids.
         *
         * @return The instance.
         */
        public Builder containers(int containerType, String... ids) {
            this.containerType = containerType;
            this.itemType = 0;
            this.ids = ids;
            return this;
        }

        /**
         * Sets the start item index.
         *
         * @param index The index.
         *
         * @return The instance.
         */
        public Builder startItemIndex(int index) {
            // Defaults to -1, the same value the base class uses when no start index is given.
            this.startItemIndex = index;
            return this;
        }

        /**
         * Sets the shuffle mode.
         *
         * @param shuffleMode The shuffle mode.
         *
         * @return The instance.
         */
        public Builder shuffleMode(int shuffleMode) {
            this.shuffleMode = shuffleMode;
            return this;
        }

        /**
         * Builds the {@link PlaybackQueueItemProvider} instance.
         *
         * @return The {@link PlaybackQueueItemProvider} instance.
         */
        public PlaybackQueueItemProvider build() {
            return new CatalogPlaybackQueueItemProvider(this);
        }
    }

    /**
     * An inner class: each task holds the provider and writes its cursor and items.
     */
    private final class RefreshTask implements Runnable {
        /**
         * Stores the fetched items.
         */
        @Override
        public void run() {
            refreshItems();
        }
    }
}
