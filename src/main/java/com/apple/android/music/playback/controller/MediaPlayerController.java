package com.apple.android.music.playback.controller;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;

import java.util.List;

/**
 * A central controller for managing playback.
 *
 * @see Listener
 */
public interface MediaPlayerController {

    /**
     * Constant indicating that the duration is unknown.
     */
    long DURATION_UNKNOWN = -1;

    /**
     * Constant indicating that the playback position is unknown.
     */
    long POSITION_UNKNOWN = -1;

    /**
     * Constant indicating that the queue item index is unset.
     */
    int INDEX_UNSET = -1;

    /**
     * Interface definition for a callbacks to be notified of {@link MediaPlayerController} events.
     */
    interface Listener {
        /**
         * Called when the current item in the queue has changed.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param previousItem    The {@link PlayerQueueItem} previously playing.
         * @param currentItem     The now current {@link PlayerQueueItem} or null.
         */
        void onCurrentItemChanged(@NonNull MediaPlayerController controller,
                                  @Nullable PlayerQueueItem previousItem,
                                  @Nullable PlayerQueueItem currentItem);

        /**
         * Called when an item is done playing.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param item            The {@link PlayerQueueItem} that reached the end of its playback.
         * @param reason          The reason playback ended.
         */
        void onItemEnded(@NonNull MediaPlayerController controller,
                         @NonNull PlayerQueueItem item, long reason);

        /**
         * Called when the playback queue changes.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param queueItems      The new list of {@link PlayerQueueItem}s.
         */
        void onPlaybackQueueChanged(@NonNull MediaPlayerController controller,
                                    @NonNull List<PlayerQueueItem> queueItems);

        /**
         * Called when items are added to the playback queue.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param index           The position of the first new item in the queue.
         * @param count           The number of new items added.
         * @param previousLength  The length of the queue before the items were added.
         */
        void onPlaybackQueueItemsAdded(@NonNull MediaPlayerController controller,
                                       int index, int count, int previousLength);

        /**
         * Called when the playback state is updated.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         */
        void onPlaybackStateUpdated(@NonNull MediaPlayerController controller);

        /**
         * Called when the playback state changes.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param oldState        The old playback state.
         * @param newState        The new playback state.
         */
        void onPlaybackStateChanged(@NonNull MediaPlayerController controller,
                                    int oldState,
                                    int newState);

        /**
         * Called when the repeat mode changes.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param repeatMode      The new repeat mode.
         */
        void onPlaybackRepeatModeChanged(@NonNull MediaPlayerController controller,
                                         int repeatMode);

        /**
         * Called when the shuffle mode changes.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param shuffleMode      The new shuffle mode.
         */
        void onPlaybackShuffleModeChanged(@NonNull MediaPlayerController controller,
                                          int shuffleMode);

        /**
         * Called when the buffering state of the player changes.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param isBuffering     Whether the player is buffering.
         */
        void onBufferingStateChanged(@NonNull MediaPlayerController controller,
                                     boolean isBuffering);

        /**
         * Called when an error occurs.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param error           The error being reported.
         */
        void onPlaybackError(@NonNull MediaPlayerController controller,
                             @NonNull MediaPlayerException error);

        /**
         * Called when the player state has been restored.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         */
        void onPlayerStateRestored(@NonNull MediaPlayerController controller);

        /**
         * Sent when the metadata associated with a {@link PlayerQueueItem} is updated.
         *
         * @param controller      The {@link MediaPlayerController} sending the update.
         * @param item            The {@link PlayerQueueItem} that was updated.
         */
        void onMetadataUpdated(@NonNull MediaPlayerController controller, 
                               @NonNull PlayerQueueItem item);
    }

    /**
     * Adds a {@link Listener} that will receive updates on the {@link MediaPlayerController}.
     *
     * @param listener A {@link Listener} to receive updates on the media controller.
     */
    void addListener(@NonNull Listener listener);

    /**
     * Removes a previously added {@link Listener}.
     *
     * @param listener A {@link Listener} to receive updates on the media controller.
     */
    void removeListener(@NonNull Listener listener);

    /**
     * Releases the {@link MediaPlayerController} instance, freeing its resources.
     */
    void release();

    /**
     * Prepares the {@link MediaPlayerController} to play the items of the given
     * {@link PlaybackQueueItemProvider}.
     *
     * @param itemProvider the {@link PlaybackQueueItemProvider} to use to create the queue
     * @see #getQueueItems() 
     */
    void prepare(@NonNull PlaybackQueueItemProvider itemProvider);

    /**
     * Prepares the {@link MediaPlayerController} to play the items of the given
     * {@link PlaybackQueueItemProvider} at the provided position.
     *
     * @param itemProvider the {@link PlaybackQueueItemProvider} to use to create the queue
     * @param position the position of the item in the queue to play first.
     * @param playWhenReady whether playback should proceed when all necessary resources have been
     *                      loaded.
     * @see #getQueueItems() 
     */
    void prepare(@NonNull PlaybackQueueItemProvider itemProvider, int position,
                 boolean playWhenReady);

    /**
     * Prepares the {@link MediaPlayerController} to play the items of the given
     * {@link PlaybackQueueItemProvider}.
     *
     * @param itemProvider the {@link PlaybackQueueItemProvider} to use to create the queue
     * @param playWhenReady whether playback should proceed when all necessary resources have been
     *                      loaded.
     * @see #getQueueItems()
     */
    void prepare(@NonNull PlaybackQueueItemProvider itemProvider, boolean playWhenReady);

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Returns the {@link PlayerQueueItem} queue items.
     *
     * @return the {@link PlayerQueueItem} queue items
     */
    @NonNull
    List<PlayerQueueItem> getQueueItems();

    /**
     * Returns the store ID associated with the container being played by the player.
     *
     * @return the store ID associated with the container being played by the player
     */
    @Nullable
    String getCurrentContainerStoreId();

    /**
     * Returns the type of the container being played by the player.
     *
     * @return the container type
     */
    int getCurrentContainerType();

    /**
     * Returns the index of the current container.
     *
     * @return the index of the current container
     */
    @IntRange(from = -1)
    int getCurrentContainerIndex();

    /**
     * Retrieves the play queue position.
     *
     * @return the play queue position
     */
    int getPlaybackQueueIndex();

    /**
     * Returns the current {@link PlayerQueueItem} for playback represented by the player.
     *
     * @return the current {@link PlayerQueueItem} for playback
     */
    @Nullable
    PlayerQueueItem getCurrentItem();

    /**
     * Returns an estimate of the position up to which data is buffered.
     *
     * @return An estimate of the position up to which data is buffered.
     */
    long getBufferedPosition();

    /**
     * Returns the playback position in the current stream.
     *
     * @return the playback position in the current stream.
     */
    long getCurrentPosition();

    /**
     * Returns the duration of the current stream.
     *
     * @return the duration of the current stream.
     */
    long getDuration();

    /**
     * Returns whether the player is currently loading playback data.
     *
     * @return whether the player is currently loading playback data.
     */
    boolean isBuffering();

    /**
     * Returns the current playback speed.
     *
     * @return The current playback speed.
     */
    float getPlaybackRate();

    /**
     * Returns whether the current item is live.
     *
     * @return Whether the current item is live.
     */
    boolean isLiveStream();

    /**
     * Returns the current repeat mode.
     *
     * @return the current repeat mode.
     */
    int getRepeatMode();

    /**
     * Returns the current shuffle mode.
     *
     * @return the current shuffle mode.
     */
    int getShuffleMode();

    /**
     * Returns the playback state.
     *
     * @return the playback state.
     */
    int getPlaybackState();

    /**
     * Returns the number of items in the play queue.
     *
     * @return the number of items in the play queue
     */
    @IntRange(from = 0)
    int getPlaybackQueueItemCount();

    /**
     * Returns whether the current queue can be edited.
     *
     * @return Whether the current queue can be edited.
     */
    boolean canEditPlaybackQueue();

    /**
     * Returns whether the current queue can be appended to.
     *
     * @return Whether the current queue can be appended to.
     */
    boolean canAppendToPlaybackQueue();

    /**
     * Returns whether the current queue can be prepended to.
     *
     * @return Whether the current queue can be prepended to.
     */
    boolean canPrependToPlaybackQueue();

    /**
     * Returns whether the player can be skipped to a particular queue item.
     *
     * @return Whether the player can be skipped to a particular queue item.
     */
    boolean canSkipToQueueItem();

    /**
     * Returns whether the player can be skipped to the next item in the queue.
     *
     * @return Whether the player can be skipped to the next item in the queue.
     */
    boolean canSkipToNextItem();

    /**
     * Returns whether the player can be skipped to the previous item in the queue.
     *
     * @return Whether the player can be skipped to the previous item in the queue.
     */
    boolean canSkipToPreviousItem();

    /**
     * Returns whether the playback supports seeking.
     *
     * @return Whether the playback supports seeking.
     */
    boolean canSeek();

    /**
     * Returns whether the playback supports setting repeat mode.
     *
     * @return Whether the playback supports setting repeat mode.
     */
    boolean canSetRepeatMode();

    /**
     * Returns whether the playback supports setting shuffle mode.
     *
     * @return Whether the playback supports setting shuffle mode.
     */
    boolean canSetShuffleMode();

    /**
     * Changes the repeat mode.
     *
     * @param repeatMode The new repeat mode to apply.
     */
    void setRepeatMode(int repeatMode);

    /**
     * Changes the shuffle mode.
     *
     * @param shuffleMode The new shuffle mode to apply.
     */
    void setShuffleMode(int shuffleMode);

    /**
     * Skips to the item in the queue with the supplied id.
     *
     * @param itemId The id of the item to skip to.
     */
    void skipToQueueItemWithId(long itemId);

    /**
     * Skips to the next item in the queue.
     */
    void skipToNextItem();

    /**
     * Skips to the previous item in the queue.
     */
    void skipToPreviousItem();

    /**
     * Moves an item in the queue.
     *
     * @param itemId         The id of the item to move.
     * @param previousItemId The id of the other item involved in the move.
     * @param position       The position value for the move.
     */
    void moveQueueItemWithId(long itemId, long previousItemId, int position);

    /**
     * Seeks to the specified position.
     *
     * @param position The position to seek to.
     */
    void seekToPosition(@IntRange(from = 0) long position);

    /**
     * Removes the item from the queue with the specified id.
     *
     * @param itemId The id of the item to remove.
     */
    void removeQueueItemWithId(long itemId);

    /**
     * Adds items to the playback queue starting at the supplied index.
     *
     * @param itemProvider The {@link PlaybackQueueItemProvider} providing the items to add.
     * @param index        The first position where to add the items.
     */
    void addQueueItems(@NonNull PlaybackQueueItemProvider itemProvider, int index);

    /**
     * Begins playback.
     */
    void play();

    /**
     * Pauses playback.
     */
    void pause();
}
