package com.apple.android.music.playback.queue;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.reporting.PlaybackReporter;

import java.util.List;

/**
 * The playback queue interface.
 */
public interface PlaybackQueue {
    /**
     * The playback queue listener.
     */
    interface PlaybackQueueListener {
        /**
         * Called when the queue is about to change.
         *
         * @param queue The playback queue.
         */
        void onQueueChanged(@NonNull PlaybackQueue queue);

        /**
         * Called when an error should be notified to the user.
         *
         * @param queue The {@link PlaybackQueue} implementation.
         * @param ex The exception object.
         */
        void onError(@NonNull PlaybackQueue queue, @NonNull Exception ex);

        /**
         * Called when the queue provider fails to load data.
         * @param queue     The {@link PlaybackQueue} instance.
         * @param provider  The {@link PlaybackQueueItemProvider} instance.
         * @param ex        The exception thrown by the provider.
         */
        void onProviderFailed(@NonNull PlaybackQueue queue, @NonNull PlaybackQueueItemProvider provider, @NonNull Exception ex);

        /**
         * Called when an item is added to this queue.
         *
         * @param queue The playback queue.
         * @param item The item that has been added.
         */
        void onItemAdded(@NonNull PlaybackQueue queue, @NonNull PlayerQueueItem item);

        /**
         * Called when a new "current" item index has been reached.
         *
         * @param queue The playback queue.
         * @param currentIndex The current index.
         */
        void onIndexChanged(@NonNull PlaybackQueue queue, int currentIndex);

        /**
         * Called when multiple items are queued.
         *
         * @param queue The Playback queue.
         * @param firstIndex The first item index.
         * @param lastIndex The last item index.
         * @param count The items count.
         */
        void onRangeChanged(@NonNull PlaybackQueue queue, int firstIndex, int lastIndex, int count);

        /**
         * Called when the an item is removed from the queue.
         *
         * @param queue The playback queue.
         * @param oldIndex The old index.
         */
        void onItemRemoved(@NonNull PlaybackQueue queue, int oldIndex);

        /**
         * Called when the item is moved to a new index.
         *
         * @param queue The playback queue.
         * @param newIndex The new item index.
         */
        void onItemMoved(@NonNull PlaybackQueue queue, int newIndex);

        /**
         * Called when the item is updated.
         *
         * @param queue The playback queue.
         * @param index The new item index.
         */
        void onItemUpdated(@NonNull PlaybackQueue queue, int index);

    }

    /**
     * Returns whether this queue contains no items.
     *
     * @return True if empty.
     */
    boolean isEmpty();

    /**
     * Returns the current count of items.
     *
     * @return The count.
     */
    int getCount();

    /**
     * Returns the current request position.
     *
     * @return The position value.
     */
    int getPosition();

    /**
     * Returns the playback queue version.
     *
     * @return The version.
     */
    int getVersion();

    /**
     * Returns the item type at the specified index.
     *
     * @param index The item index.
     *
     * @return The item type.
     */
    int getItemType(int index);

    /**
     * Returns the item identifier at the given index.
     *
     * @param index The item index.
     *
     * @return The item identifier.
     */
    long getItemIdAt(int index);

    /**
     * Returns the index of the specified playback queue item identifier.
     *
     * @param queueId The playback queue item identifier.
     *
     * @return The item index, or -1 if none.
     */
    int indexOfQueueId(long queueId);

    /**
     * Returns the index of the specified identifier.
     *
     * @param id The item identifier.
     *
     * @return The item index, or -1 if none.
     */
    int indexOfId(long id);

    /**
     * Returns the title of the item at the specified index.
     *
     * @param index The item index.
     *
     * @return The title or null if none.
     */
    String getTitleAt(int index);

    /**
     * Adds a playback queue item provider.
     *
     * @param provider The provider instance.
     * @param insertionType The insertion type as defined by {@link PlaybackQueueInsertionType}.
     */
    void addProvider(@NonNull PlaybackQueueItemProvider provider, int insertionType);

    /**
     * Inserts a range of item identifiers.
     *
     * @param firstId The start item identifier.
     * @param lastId The end item identifier.
     * @param insertionType The insertion type as defined by {@link PlaybackQueueInsertionType}
     */
    void insertRange(long firstId, long lastId, int insertionType);

    /**
     * Removes items that match the given resource identifier.
     *
     * @param id The item identifier.
     */
    void removeById(long id);

    /**
     * Moves an item from the specified index to a new index.
     *
     * @param fromIndex The item index to move from.
     * @param toIndex The item index to move to.
     */
    void moveItem(int fromIndex, int toIndex);

    /**
     * Removes from the queue the item at the specified index.
     *
     * @param index The index to pop.
     */
    void removeAt(int index);

    /**
     * Moves to a new index.
     *
     * @param index The new index.
     */
    void moveTo(int index);

    /**
     * Refreshes the queue.
     */
    void refresh();

    /**
     * Clears the queue.
     */
    void clear();


    /**
     * Returns the queue item at the specified index.
     *
     * @param index The item index.
     *
     * @return The {@link PlayerQueueItem} instance or null if out of range.
     */
    @Nullable
    PlayerQueueItem getQueueItem(int index);

    /**
     * Returns the queue items.
     *
     * @return The items.
     */
    @NonNull
    List<PlayerQueueItem> getItems();

    /**
     * Returns whether the queue is shuffled.
     *
     * @return true if shuffled.
     */
    boolean isShuffled();

    /**
     * Returns whether the queue is repeating.
     *
     * @return true if repeating.
     */
    boolean isRepeating();

    /**
     * Returns the relative index for the given index.
     *
     * @param index The index externally prepared.
     *
     * @return The index after preparation.
     */
    int getRelativeIndex(int index);

    /**
     * Returns the first item index.
     *
     * @return The item index.
     */
    int getFirstIndex();

    /**
     * Returns the previous item index.
     *
     * @param index The current index.
     *
     * @return The previous item index.
     */
    int getPreviousIndex(int index);

    /**
     * Returns the next item index from current.
     *
     * @param index The item index.
     *
     * @return The next item index.
     */
    int getNextIndex(int index);

    /**
     * Returns the index after the given index.
     *
     * @param index The item index.
     *
     * @return The index after index.
     */
    int getIndexAfter(int index);

    /**
     * Returns the index before the given index.
     *
     * @param index The item index.
     *
     * @return The index before index.
     */
    int getIndexBefore(int index);

    /**
     * Returns whether the item maybe removed.
     *
     * @param index The item index to test.
     *
     * @return True if removable.
     */
    boolean canRemove(int index);

    /**
     * Returns whether the item maybe moved.
     *
     * @param index The item index to test.
     *
     * @return True if movable.
     */
    boolean canMove(int index);

    /**
     * Returns the backing database.
     *
     * @return The {@link SQLiteDatabase} value.
     */
    SQLiteDatabase getDatabase();

    /**
     * Reports the item at the given index using the specified reporter.
     *
     * @param reporter The {@link PlaybackReporter} instance.
     * @param index The index at which to report the item.
     */
    void reportItem(@NonNull PlaybackReporter reporter, int index);

    /**
     * Adds a new queue listener.
     *
     * @param l The queue listener.
     */
    void addListener(@NonNull PlaybackQueueListener l);

    /**
     * Removes a registered queue listener.
     *
     * @param l The queue listener.
     */
    void removeListener(@NonNull PlaybackQueueListener l);

    /**
     * Returns the repeat mode.
     *
     * @return The repeat mode.
     */
    int getRepeatMode();

    /**
     * Sets the current position.
     *
     * @param position The position to set.
     */
    void setPosition(int position);
}
