package com.apple.android.music.playback.queue;

import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.apple.android.music.playback.engine.PlaybackEnvironment;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.player.PlaybackContext;
import com.apple.android.music.playback.reporting.PlaybackReport;
import com.apple.android.music.playback.reporting.PlaybackReporter;

import java.io.Externalizable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * The queue item provider interface. Item providers serve playable queue items by index.
 */
public interface PlaybackQueueItemProvider extends Parcelable, Externalizable {
    /**
     * The provider listener.
     */
    interface ProviderListener {
        /**
         * Called upon provider loading success.
         *
         * @param provider The provider instance.
         */
        void onLoaded(@NonNull PlaybackQueueItemProvider provider);

        /**
         * Called upon provider loading failure.
         *
         * @param provider The provider instance.
         * @param ex The IO exception.
         */
        void onLoadFailed(@NonNull PlaybackQueueItemProvider provider, IOException ex);

        /**
         * Called when the provider completed playing items.
         *
         * @param provider The provider instance.
         */
        void onCompleted(@NonNull PlaybackQueueItemProvider provider);

        /**
         * Called when the current item index changes.
         *
         * @param provider The provider instance.
         * @param position The position of the current item.
         */
        void onPositionChanged(@NonNull PlaybackQueueItemProvider provider, int position);
    }

    /**
     * The listener of the queue manager that loads the provider.
     */
    interface Listener {
        void onProviderRequested(@NonNull PlaybackQueueItemProvider provider, int loadType);

        void onProviderLoaded(@NonNull PlaybackQueueItemProvider provider);

        void onProviderError(@NonNull PlaybackQueueItemProvider provider, IOException error);

        void onProviderEmpty(@NonNull PlaybackQueueItemProvider provider);

        void onProviderItemLoaded(@NonNull PlaybackQueueItemProvider provider, int index);
    }

    /**
     * Returns the identifier the queue manager gave the provider, or -1 before it has one.
     */
    int getId();

    /**
     * Sets the identifier the queue manager gives the provider.
     */
    void setId(int id);

    /**
     * Returns the number of items, as {@link #size()}.
     */
    default int getSize() {
        return size();
    }

    /**
     * Returns the index to start at, as {@link #getStartItemIndex()}.
     */
    default int getIndex() {
        return getStartItemIndex();
    }

    /**
     * Returns the key of the provider's content, its store identifier.
     */
    @Nullable
    default String getKey() {
        return getStoreId();
    }

    /**
     * Returns the offset of the provider in its container, as {@link #getAnchorIndex()}.
     */
    default int getOffset() {
        return getAnchorIndex();
    }

    /**
     * Returns whether the provider is open-ended (no shuffle, no repeat, items appended as they come).
     */
    default boolean isClosed() {
        return false;
    }

    /**
     * Called by the queue manager when it lets the provider go: true when the provider is dropped, so that its store
     * goes too, false when it may be loaded again.
     */
    default void setActive(boolean deleteStore) {
        release(deleteStore);
    }

    /**
     * Returns the shuffle mode the provider was built with, which replaces the queue's mode when it is loaded.
     */
    default int getShuffleOverride() {
        return getShuffleMode();
    }

    /**
     * Returns a mode that overrides the queue's shuffle mode, or 0 for none.
     */
    default int getModeOverride() {
        return 0;
    }

    /**
     * Returns whether items may be added to the queue with the given load type while this provider is current.
     */
    default boolean acceptsLoadType(int loadType) {
        return true;
    }

    /**
     * Loads the provider for the queue manager: prepares it with the context as environment and reports the outcome
     * to the listener. The queue manager keeps its own providers, so there is no {@link PlaybackQueue} to hand over.
     */
    default void load(@NonNull QueueEventSource source, @NonNull PlaybackContext context, @NonNull ExecutorService executor, @NonNull Handler handler, @NonNull final Listener listener) {
        prepare(null, context, executor, handler, new ProviderListener() {
            @Override
            public void onLoaded(@NonNull PlaybackQueueItemProvider provider) {
                listener.onProviderLoaded(provider);
            }

            @Override
            public void onLoadFailed(@NonNull PlaybackQueueItemProvider provider, IOException ex) {
                listener.onProviderError(provider, ex);
            }

            @Override
            public void onCompleted(@NonNull PlaybackQueueItemProvider provider) {
                listener.onProviderEmpty(provider);
            }

            @Override
            public void onPositionChanged(@NonNull PlaybackQueueItemProvider provider, int position) {
                // The queue manager keeps the current index itself.
            }
        });
    }

    /**
     * Adds the item at the given index to a play report. Reports go nowhere here.
     */
    default void reportPlayback(@NonNull PlaybackReport report, int index) {
    }

    /**
     * Returns the media resource at the given index.
     *
     * @param index The media resource index.
     *
     * @return The {@link PlayerMediaItem} value or null if out of range.
     */
    @Nullable
    PlayerMediaItem getItem(int index);

    /**
     * Returns the size of the underlying media.
     *
     * @return The size.
     */
    @IntRange(from = 0)
    int size();

    /**
     * Returns the current item index.
     *
     * @return The item index.
     */
    int getCurrentIndex();

    /**
     * Returns the start item index.
     *
     * @return The start item index.
     */
    @IntRange(from = -1)
    int getStartItemIndex();

    /**
     * Returns the store item identifier for the provider.
     *
     * @return The store item identifier of the item provider or null if unknown.
     */
    @Nullable
    String getStoreId();

    /**
     * Returns the media type.
     *
     * @return The media type.
     */
    int getMediaType();

    /**
     * Returns the shuffle mode.
     *
     * @return The shuffle mode.
     */
    int getShuffleMode();

    /**
     * Sets the shuffle mode.
     *
     * @param shuffleMode The shuffle mode.
     */
    void setShuffleMode(int shuffleMode);

    /**
     * Returns the anchor index.
     *
     * @return The anchor index.
     */
    int getAnchorIndex();

    /**
     * Sets the current item index.
     *
     * @param index The item index.
     */
    void setCurrentIndex(int index);

    /**
     * Returns whether the queue is seekable.
     *
     * @return True if seeking is possible.
     */
    boolean isSeekable();

    /**
     * Returns whether the queue item at the given index is playable.
     *
     * @param index The item index.
     *
     * @return True if playable.
     */
    boolean isPlayableAt(int index);

    /**
     * Prepares the item provider instance.
     *
     * @param queue The queue instance.
     * @param environment The {@link PlaybackEnvironment} instance. Services such as connectivity, networking and diagnostics.
     * @param executor The {@link ExecutorService} instance. The item provider may submit {@link Runnable} instances for asynchronous execution.
     * @param handler The {@link Handler} instance. This should be used as a callback handler. The provider may create proxy handlers.
     * @param listener The {@link ProviderListener} instance.
     */
    void prepare(@NonNull PlaybackQueue queue, @NonNull PlaybackEnvironment environment, @NonNull ExecutorService executor, @NonNull Handler handler, @NonNull ProviderListener listener);

    /**
     * Releases the item provider instance.
     *
     * @param deleteStore Whether the item's underlying persistence store should be removed.
     */
    void release(boolean deleteStore);

    /**
     * Reports the item at the given index using the provided reporter.
     *
     * @param reporter The {@link PlaybackReporter} implementation.
     * @param index The media resource index.
     */
    void reportItem(@NonNull PlaybackReporter reporter, int index);
}
