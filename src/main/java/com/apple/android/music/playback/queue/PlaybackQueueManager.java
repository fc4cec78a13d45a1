/*
 * Keeps a playback queue as an ordered list of packed 64-bit ids, each naming a provider and an
 * item index inside that provider, and builds items for the player on demand. Providers load
 * asynchronously on an executor; once one finishes, it is spliced into the order by a message on
 * the provider handler. Removing, moving, repeat and shuffle changes arrive as messages on a
 * private background thread. Listener callbacks are always posted to the event handler. All three
 * handlers funnel into one handleMessage, and shared fields are guarded by the object's own
 * monitor. The queue, its providers and the id sequence can be written to and read back from
 * object streams, and startLoaderAndWait blocks until restored providers have finished loading.
 */
package com.apple.android.music.playback.queue;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import com.apple.android.music.playback.model.EndOfQueueMarker;
import com.apple.android.music.playback.model.NetworkException;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.model.ProviderRequest;
import com.apple.android.music.playback.player.PlaybackContext;
import com.apple.android.music.playback.player.assets.MediaAvailabilityChecker;
import com.apple.android.music.playback.player.queue.QueueChangeItem;
import com.apple.android.music.playback.player.queue.events.PlayerListener;
import com.apple.android.music.playback.queue.db.QueueDatabaseHelper;
import com.apple.android.music.playback.reporting.PlaybackReport;
import com.apple.android.music.playback.util.ContentUriUtils;
import com.apple.android.music.playback.util.MessageHelper;
import com.apple.android.music.playback.util.QueueOrder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the Handler.Callback for all three handlers, so the handler a message is sent to picks
 * the thread it runs on. As the ThreadFactory it also names the executor threads that providers
 * load on.
 */
public final class PlaybackQueueManager
        implements Handler.Callback, PlaybackContext.Listener, PlayerListener, PlaybackQueueItemProvider.Listener, QueueEventSource, ThreadFactory {
    private static final String TAG = "PlaybackQueueManager";
    /**
     * Caps the prefetched items list at 100 entries. The same value also decides whether a change
     * lies close enough after the current index to invalidate that list, and whether queueOrder is
     * resized in place or replaced.
     */
    private static final int PREFETCH_MAX = 100;

    /**
     * Codes 1 to 12, 22 and 23 run work on handler or providerHandler; codes 13 to 21 only fan out
     * to listeners on eventHandler's thread.
     */
    private static final int MSG_LOAD_PROVIDER = 1;
    private static final int MSG_REMOVE_ITEM = 2;
    private static final int MSG_MOVE_ITEM = 3;
    private static final int MSG_SET_REPEAT_MODE = 4;
    private static final int MSG_SET_SHUFFLE_MODE = 5;
    private static final int MSG_PREFETCH_ITEM = 6;
    private static final int MSG_CHECK_PROVIDER = 7;
    private static final int MSG_ITEMS_CHANGED = 8;
    private static final int MSG_START_LOADER = 9;
    /**
     * When handled, this code pauses the loader; replaceQueue, insertProvider, setRepeatMode and
     * setCurrentIndex send it after removing any copy still queued.
     */
    private static final int MSG_UPDATE_METADATA = 10;
    /**
     * When handled, this code resumes the loader; senders remove any queued copy first, so at most
     * one sent this way is pending.
     */
    private static final int MSG_UPDATE_ACTIONS = 11;
    private static final int MSG_PLAYER_ITEMS_UPDATED = 12;
    private static final int MSG_NOTIFY_QUEUE_REPLACED = 13;
    private static final int MSG_NOTIFY_QUEUE_CHANGED = 14;
    private static final int MSG_NOTIFY_PROVIDER_ADDED = 15;
    private static final int MSG_NOTIFY_REPEAT_CHANGED = 16;
    private static final int MSG_NOTIFY_SHUFFLE_CHANGED = 17;
    private static final int MSG_NOTIFY_ITEMS_CHANGED = 18;
    private static final int MSG_NOTIFY_ITEM_LOADED = 19;
    private static final int MSG_NOTIFY_PROVIDER_ERROR = 20;
    private static final int MSG_NOTIFY_ERROR = 21;
    private static final int MSG_RESET_DATABASE = 22;
    private static final int MSG_REQUEST_PROVIDER = 23;
    /**
     * Copy-on-write, so the notify loops in handleMessage can iterate while listeners are added or
     * removed; adding the same listener twice has no effect.
     */
    private final Set<QueueEventSource.QueueEventListener> listeners;
    private final PlaybackContext player;
    private final MediaAvailabilityChecker availabilityChecker;
    private final QueueDatabaseHelper dbHelper;
    private final HandlerThread handlerThread;
    /**
     * Runs on handlerThread and carries queue edits, mode changes, loader control and provider
     * requests.
     */
    private final Handler handler;
    /**
     * Bound to the caller's event looper; every listener notification is posted here.
     */
    private final Handler eventHandler;
    /**
     * Closed by startLoaderAndWait and opened when restored providers finish, when none exist, or
     * when clearQueue runs.
     */
    private final ConditionVariable loadedCondition;
    private final ProviderLoader loader;
    /**
     * Starts at -1, meaning the counter has not been reset yet; onProviderRequested and
     * restoreProviders test for a negative value before any id is handed out.
     */
    private final AtomicInteger sequenceCounter;
    private final ExecutorService executor;
    /**
     * Bound to the caller's provider looper; insertProvider and appendProvider run on it through
     * MSG_LOAD_PROVIDER and MSG_CHECK_PROVIDER.
     */
    private final Handler providerHandler;
    /**
     * Play order of packed ids; queue positions used throughout this class are indices into it.
     */
    private QueueOrder queueOrder;
    private SparseArray<PlaybackQueueItemProvider> providers;
    /**
     * Providers still loading, keyed by provider id, paired with the load type that insertProvider
     * will apply once loading ends.
     */
    private SparseArray<Pair<PlaybackQueueItemProvider, Integer>> pendingProviders;
    /**
     * Restored providers whose load has not yet succeeded or failed; when this empties,
     * loadedCondition opens.
     */
    private List<PlaybackQueueItemProvider> addingProviders;
    private PlaybackQueueItemProvider currentProvider;
    /**
     * Up to PREFETCH_MAX playable items after currentIndex; null marks the list stale, and
     * getItems rebuilds it.
     */
    private List<PlayerQueueItem> items;
    /**
     * Position of the current item in queueOrder, or -1 when there is none.
     */
    private int currentIndex;
    private int repeatMode;
    private int shuffleMode;
    /**
     * Wrappers keyed by packed id, holding at most 256 entries; replaced wholesale when the queue
     * is replaced.
     */
    private LruCache<Long, PlayerQueueItem> itemCache;
    /**
     * Maps the id of an item that a type 7 load replaced to the first id of the provider that
     * replaced it; indexOfItem follows this redirect.
     */
    private LongSparseArray<Long> providerIdMap;

    public PlaybackQueueManager(PlaybackContext player,
                                MediaAvailabilityChecker availabilityChecker,
                                Handler providerHandler,
                                Handler eventHandler) {
        // The three handlers are created in this constructor; each wraps the looper of a passed
        // Handler or of handlerThread with this object as callback.
        this.player = player;
        player.registerListener(this);
        this.availabilityChecker = availabilityChecker;
        dbHelper = new QueueDatabaseHelper(player);
        // The second argument is an android.os.Process thread priority; 10 is the background
        // level.
        handlerThread = new HandlerThread(TAG + ":Handler", 10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        executor = Executors.newCachedThreadPool(this);
        this.providerHandler = new Handler(providerHandler.getLooper(), this);
        this.eventHandler = new Handler(eventHandler.getLooper(), this);
        listeners = new CopyOnWriteArraySet<>();
        // -1 makes the first onProviderRequested queue a database reset, which sets the counter to
        // 0 before any provider id is drawn.
        sequenceCounter = new AtomicInteger(-1);
        loadedCondition = new ConditionVariable();
        queueOrder = new QueueOrder();
        providers = new SparseArray<>();
        itemCache = new LruCache<>(256);
        // Empty rather than null, so getItems does not build a list before anything is loaded.
        items = Collections.emptyList();
        currentIndex = -1;
        repeatMode = 0;
        shuffleMode = 0;
        loader = new ProviderLoader(player, this);
        pendingProviders = new SparseArray<>();
        addingProviders = new ArrayList<>();
        providerIdMap = new LongSparseArray<>(4);
    }

    /* Queue item ids pack the provider id into the high 32 bits and the item index into the low 32 bits. */
    private static int itemIdOf(long reference) {
        // The int cast keeps only the low 32 bits, the item index inside its provider.
        return (int) reference;
    }

    private static int providerIdOf(long queueItemReference) {
        // The arithmetic shift moves the provider id down; a negative provider id keeps its sign.
        return (int) (queueItemReference >> 32);
    }

    private static long makeItemId(int providerId, int itemIndex) {
        // The mask stops a negative index from sign-extending over the provider bits. For example,
        // makeItemId(3, 5) is 3·2^32 + 5 = 12884901893, and makeItemId(3, -1) is 0x3FFFFFFFF,
        // which splits back into provider 3 and index -1.
        return itemIndex & 0xffffffffL | (long) providerId << 32;
    }

    /**
     * Pins index into [0, size-1], then walks forward, wrapping to 0, until isPlayableAt accepts a
     * position. After size misses it gives -1. With size 0, index becomes min(0, -1) = -1, which
     * is not playable, and the zero try budget returns -1 at once.
     */
    private int clampIndex(int index, int size) {
        index = Math.max(0, index);
        index = Math.min(index, size - 1);

        int tryCount = 0;
        // isPlayableAt locks this again; the monitor is reentrant, so callers holding the lock are
        // fine.
        while (!isPlayableAt(index)) {
            if (tryCount >= size) {
                return -1;
            }

            ++tryCount;
            /* Wrap around to the start */
            if (index == size - 1) {
                index = 0;
            } else {
                ++index;
            }
        }

        return index;
    }

    /**
     * Publishes a whole new queue state, built outside the lock, in one locked step. It then tells
     * listeners that items and the queue changed, and queues one resume and one pause of the
     * loader on handler.
     */
    private void replaceQueue(
            ArrayList<PlayerQueueItem> itemList,
            int currentItemIndex,
            QueueOrder itemOrder,
            SparseArray<PlaybackQueueItemProvider> queueSource,
            LruCache<Long, PlayerQueueItem> cache) {
        synchronized (this) {
            itemList.size();
            items = itemList;
            currentIndex = currentItemIndex;
            queueOrder = itemOrder;
            providers = queueSource;
            // The old cache is emptied before the reference is replaced, so its entries are
            // released even if something else still holds that cache.
            itemCache.evictAll();
            itemCache = cache;
            eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
            eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, 0, 0).sendToTarget();
            handler.removeMessages(MSG_UPDATE_ACTIONS);
            handler.obtainMessage(MSG_UPDATE_ACTIONS).sendToTarget();
            handler.removeMessages(MSG_UPDATE_METADATA);
            handler.obtainMessage(MSG_UPDATE_METADATA).sendToTarget();
        }
    }

    /**
     * Returns the first playable position after sourceIndex, or -1, reading only the passed order,
     * sources and cache so it also works on a queue that is not yet published. It tries at most
     * size positions.
     */
    private int findFirstIndex(
            int sourceIndex,
            int repeatMode,
            QueueOrder order,
            SparseArray<PlaybackQueueItemProvider> queueSources,
            LruCache<Long, PlayerQueueItem> cache) {
        // At or past the last position with repeat off there is nothing after. For example, with
        // size 5, sourceIndex 4 and repeat 0 the result is -1; with repeat set, index 5 wraps to 0
        // instead.
        if (sourceIndex >= order.size() - 1 && repeatMode == 0) {
            return -1;
        }

        int size = order.size();
        int index = sourceIndex + 1;

        if (repeatMode != 0) {
            if (index >= size) {
                index = 0;
            }
        }

        PlayerQueueItem item = getItem(index, order, queueSources, cache);
        int tryCount = 0;
        while (!isPlayable(item)) {
            if (++tryCount >= size) {
                return -1;
            }
            ++index;

            if (repeatMode != 0) {
                if (index >= size) {
                    index = 0;
                }
            }

            // Only reachable with repeat off: stepping past the end ends the search instead of
            // wrapping.
            if (index >= size) {
                return -1;
            }
            item = getItem(index, order, queueSources, cache);
        }
        return index;
    }

    /**
     * Collects the playable items after startIndex, in queue order, stopping at PREFETCH_MAX or
     * when findFirstIndex returns -1. startIndex -1 starts from position 0, and an empty order
     * yields an empty list.
     */
    private ArrayList<PlayerQueueItem> buildItems(
            int startIndex,
            QueueOrder order,
            SparseArray<PlaybackQueueItemProvider> queueSources,
            LruCache<Long, PlayerQueueItem> cache) {
        ArrayList<PlayerQueueItem> list = new ArrayList<>();
        System.currentTimeMillis();
        // Repeat mode 0 is passed on purpose so the list never wraps back to the start and never
        // repeats an item.
        for (int index = findFirstIndex(startIndex, 0, order, queueSources, cache);
                index != -1 && list.size() < PREFETCH_MAX;
                index = findFirstIndex(index, 0, order, queueSources, cache)) {
            list.add(getItem(index, order, queueSources, cache));
        }
        list.trimToSize();
        System.currentTimeMillis();
        list.size();
        return list;
    }

    /**
     * Empties the queue before a replacing load: it drops every pending message on all three
     * handlers, forgets providers, cache and items, and sizes queueOrder for the incoming
     * provider. currentIndex becomes -1, so the caller must set it afterwards.
     */
    private void resetQueue(int size, int type, int providerId) {
        handler.removeCallbacksAndMessages(null);
        providerHandler.removeCallbacksAndMessages(null);
        eventHandler.removeCallbacksAndMessages(null);
        // A type 7 load records that the current item now leads to the new provider's first item,
        // so later indexOfItem calls with the old id resolve into the new provider.
        if (type == 7) {
            long uid = queueOrder.idAt(currentIndex);
            long subItemsId = makeItemId(providerId, 0);
            // indexOfId searches values, not keys. If an earlier redirect already points at the
            // current id, that entry is retargeted, so a chain of replacements stays a single hop.
            int index = indexOfId(uid);
            if (index != -1) {
                providerIdMap.setValueAt(index, subItemsId);
            } else {
                providerIdMap.put(uid, subItemsId);
            }
        } else {
            providerIdMap.clear();
        }
        // Each old provider gets setActive(true) before the map is cleared and they leave the
        // queue.
        int size2 = providers.size();
        for (int i = 0; i < size2; ++i) {
            providers.valueAt(i).setActive(true);
        }
        providers.clear();
        itemCache.evictAll();
        // A size within 100 of the old one reuses the existing QueueOrder; a larger jump allocates
        // a new one at the requested size.
        if (Math.abs(queueOrder.size() - size) <= PREFETCH_MAX) {
            queueOrder.clear();
            queueOrder.resize(size);
        } else {
            queueOrder = new QueueOrder(size);
        }
        items = null;
        currentProvider = null;
        currentIndex = -1;
    }

    /**
     * Reads currentIndex, repeatMode and shuffleMode in the order writeIndices writes them; the
     * stream is read before the lock is taken so blocking I/O never holds the monitor.
     */
    void readIndices(ObjectInputStream stream) throws IOException {
        int currentIndex = stream.readInt();
        int repeatMode = stream.readInt();
        int shuffleMode = stream.readInt();
        synchronized (this) {
            this.currentIndex = currentIndex;
            this.repeatMode = repeatMode;
            this.shuffleMode = shuffleMode;
        }
    }

    void writeIndices(ObjectOutputStream stream) throws IOException {
        synchronized (this) {
            stream.writeInt(currentIndex);
            stream.writeInt(repeatMode);
            stream.writeInt(shuffleMode);
        }
    }

    /**
     * Drops the whole queue, resets modes and the id sequence, and deletes every row of the
     * provider_media_item table. Opening loadedCondition releases any startLoaderAndWait caller.
     */
    void clearQueue(Exception error) {
        synchronized (this) {
            queueOrder = new QueueOrder();
            providers = new SparseArray<>();
            sequenceCounter.set(0);
            currentIndex = -1;
            repeatMode = 0;
            shuffleMode = 0;
            // A null where clause deletes all rows.
            dbHelper.getWritableDatabase().delete("provider_media_item", null, null);
            // Opened inside the lock, after the state is empty, so a waiter released here sees the
            // cleared queue.
            loadedCondition.open();
        }
    }

    /**
     * Reads back what writeQueue wrote: the id count and ids, then provider count and provider
     * objects, then the current provider id and the sequence value. Providers are only registered
     * here; restoreProviders must run afterwards to load them.
     */
    void readQueue(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int queueSize = stream.readInt();
        QueueOrder order = new QueueOrder(queueSize);
        for (int index = 0; index < queueSize; ++index) {
            order.add(stream.readLong());
        }
        order.size();

        int providerCount = stream.readInt();
        SparseArray<PlaybackQueueItemProvider> queueSources = new SparseArray<>(providerCount);
        for (int index = 0; index < providerCount; ++index) {
            // Each provider is deserialized with its own id and stored under that id, so the
            // packed ids read above resolve to it again.
            PlaybackQueueItemProvider itemProvider = (PlaybackQueueItemProvider) stream.readObject();
            itemProvider.getId();
            queueSources.put(itemProvider.getId(), itemProvider);
        }

        // writeQueue stores -1 when there was no current provider; looking it up here leaves
        // currentProvider null unless a provider really carries that id.
        int currentProviderId = stream.readInt();
        int sequence = stream.readInt();
        synchronized (this) {
            queueOrder = order;
            providers = queueSources;
            currentProvider = queueSources.get(currentProviderId);
            sequenceCounter.set(sequence);
            if (items != null) {
                items.size();
            }
        }
    }

    /**
     * Writes the queue layout that readQueue expects, all under the lock so order, providers and
     * sequence come from one consistent moment.
     */
    void writeQueue(ObjectOutputStream stream) throws IOException {
        synchronized (this) {
            int queueSize = queueOrder.size();
            stream.writeInt(queueSize);
            for (int index = 0; index < queueSize; ++index) {
                long id = queueOrder.idAt(index);
                stream.writeLong(id);
            }

            int providerCount = providers.size();
            stream.writeInt(providerCount);

            for (int index = 0; index < providerCount; ++index) {
                PlaybackQueueItemProvider itemProvider = providers.valueAt(index);
                stream.writeObject(itemProvider);
            }

            stream.writeInt(currentProvider != null ? currentProvider.getId() : -1);

            stream.writeInt(sequenceCounter.get());
        }
    }

    /**
     * Starts loading each restored provider and tracks it in addingProviders. The onProviderLoaded
     * and onProviderError callbacks remove entries and fire the replacement notifications once the
     * last one reports.
     */
    void restoreProviders() {
        synchronized (this) {
            if (sequenceCounter.get() < 0) {
                sequenceCounter.set(0);
            }
            int providerCount = providers.size();
            for (int index = 0; index < providerCount; ++index) {
                PlaybackQueueItemProvider itemProvider = providers.valueAt(index);
                itemProvider.getId();
                addingProviders.add(itemProvider);
                itemProvider.load(this, player, executor, handler, this);
            }
            // With no providers no callback would ever arrive, so the condition is opened here to
            // release startLoaderAndWait.
            if (providerCount == 0) {
                loadedCondition.open();
            }
        }
    }

    /**
     * True only when currentIndex is in range and the item there belongs to currentProvider,
     * checked by comparing the high 32 bits of its id with the provider's id.
     */
    private boolean hasCurrentProvider() {
        return currentIndex >= 0 &&
                currentIndex < queueOrder.size() &&
                currentProvider != null &&
                providerIdOf(queueOrder.idAt(currentIndex)) == currentProvider.getId();
    }

    /**
     * Extends the queue when a closed current provider has grown past the queue's length, adding
     * ids only for the new items. It runs on providerHandler after onProviderEmpty.
     */
    private void appendProvider(PlaybackQueueItemProvider provider) {
        synchronized (this) {
            int bound = queueOrder.size();
            int size2 = provider.getSize();
            int delta = size2 - bound;
            if (delta > 0) {
                queueOrder.resize(size2);
                // New item indices continue from the last id's item index. For example, with
                // provider size 12, queue size 10 and a last item index of 9, start is 10, delta
                // is 2, and ids for items 10 and 11 are added.
                int start = itemIdOf(queueOrder.idAt(queueOrder.size() - 1)) + 1;
                IndexIterator indexIterator;
                // Type 2 is passed so needsShuffleLoad only shuffles on shuffle mode 1, not on a
                // provider mode override.
                if (needsShuffleLoad(provider, 2)) {
                    indexIterator = new ShuffledIndexIterator(start, delta);
                } else {
                    indexIterator = new LinearIndexIterator(start, delta);
                }
                int providerId = provider.getId();
                int oldBound = queueOrder.size();
                int index = indexIterator.next();
                int offset = oldBound;
                while (index != -1) {
                    long itemId = makeItemId(providerId, index);
                    queueOrder.insert(offset, itemId);
                    index = indexIterator.next();
                    ++offset;
                }
                // Appended ids within 100 positions of the current one can enter the prefetched
                // list, so that list is dropped and rebuilt on the next getItems.
                if (oldBound - currentIndex <= PREFETCH_MAX) {
                    items = null;
                }
                eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
                eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, 0, 0).sendToTarget();
                handler.removeMessages(MSG_UPDATE_ACTIONS);
                handler.obtainMessage(MSG_UPDATE_ACTIONS).sendToTarget();
            }
        }
    }

    /**
     * Splices a loaded provider into the queue on providerHandler. The load type decides whether
     * the queue is reset first, where the new ids go, and whether the provider becomes current;
     * every refusal calls setActive on the provider and returns without touching the queue.
     */
    private void insertProvider(PlaybackQueueItemProvider provider, int loadType) {
        synchronized (this) {
            // Loads the current provider refuses, or a type 2 load onto a current provider with
            // more than 50 items, stop here.
            if (!canAcceptIndex(loadType)) {
                provider.setActive(true);
                return;
            }
            int size = provider.getSize();
            if (size == 0) {
                provider.setActive(true);
                return;
            }
            int effectiveType;
            // Any load into an empty queue is treated as type 1, a full replacement.
            if (queueOrder.size() == 0) {
                effectiveType = 1;
            } else {
                effectiveType = loadType;
            }
            /*
             * A replacing load while further items follow the current one is handed
             * to the listeners as a request instead of replacing the queue.
             */
            if (effectiveType == 1 && providers.size() > 1 && currentIndex < queueOrder.size() - 1 && !provider.isClosed()) {
                provider.setActive(false);
                // The second argument counts the items after the current one; for example, with 10
                // items and currentIndex 3 it is 6.
                eventHandler.obtainMessage(
                        MSG_NOTIFY_ERROR,
                        new ProviderRequest(provider, queueOrder.size() - currentIndex - 1)
                ).sendToTarget();
                return;
            }
            // provider.getIndex() is the provider's chosen start item; -1 means none was given.
            int startIndex = provider.getIndex();
            IndexIterator iterator;
            // A shuffled load starts its iterator from the chosen item and takes position 0 as the
            // start, while a linear load keeps the provider's index as the start position.
            if (needsShuffleLoad(provider, effectiveType)) {
                iterator = new ShuffledIndexIterator(startIndex, size);
                startIndex = 0;
            } else {
                iterator = new LinearIndexIterator(size);
            }
            int index = iterator.next();
            // Only types 1 and 5 check that the starting asset is reachable: the provider's chosen
            // item, or the first iterated index when none was chosen. Other types skip the check.
            if (effectiveType != 1 && effectiveType != 5
                    || isAssetAvailable(provider, provider.getIndex() == -1 ? index : provider.getIndex())) {
                // Types 1, 5 and 7 empty the queue first. After resetQueue, currentIndex is -1 and
                // queueOrder is empty.
                if (effectiveType == 1 || effectiveType == 5 || effectiveType == 7) {
                    resetQueue(size, effectiveType, provider.getId());
                }

                // Types 1, 5 and 6 make the provider current and announce a replaced queue; type 7
                // also becomes current but is announced as a plain queue change.
                boolean currentTypeFlag = effectiveType == 1 || effectiveType == 5 || effectiveType == 6;
                if (currentTypeFlag || effectiveType == 7) {
                    currentProvider = provider;
                }
                // Type 3 inserts after the current item, types 4 and 6 insert at the current
                // position, and every other type appends. For example, with currentIndex 4, type 3
                // starts at 5; after a reset, the queue size is 0, so types 1, 5 and 7 start at 0.
                int metrics;
                if (effectiveType == 3) {
                    metrics = 1 + currentIndex;
                } else if (effectiveType == 4) {
                    metrics = currentIndex;
                } else if (effectiveType == 6) {
                    metrics = currentIndex;
                } else {
                    metrics = queueOrder.size();
                }
                // Clamping keeps start within [0, queue size]; for type 4 with currentIndex -1,
                // min(-1, size) is -1, and max raises it to 0.
                int start = Math.max(Math.min(metrics, queueOrder.size()), 0);
                int providerId = provider.getId();
                providers.put(providerId, provider);
                queueOrder.resize(queueOrder.size() + size);
                int end = start;
                while (index != -1) {
                    long itemId = makeItemId(providerId, index);
                    queueOrder.insert(end, itemId);
                    index = iterator.next();
                    ++end;
                }
                // Tested on the raw loadType, so an empty-queue load promoted to type 1 skips
                // this. Type 6 shifts the start by the insert position and clamps over the whole
                // queue; for example, start 4 with provider index 2 gives 6, and index -1 gives 4.
                if (loadType == 6) {
                    if (startIndex == -1) {
                        startIndex = start;
                    } else {
                        startIndex += start;
                    }
                    size = queueOrder.size();
                }
                // For types 1, 5 and 7 the queue was reset, so size equals the queue length;
                // clampIndex then moves forward to the first playable position, or -1.
                if (currentTypeFlag || effectiveType == 7) {
                    currentIndex = clampIndex(startIndex, size);
                    if (provider.getShuffleOverride() != -1) {
                        shuffleMode = provider.getShuffleOverride();
                    }
                }
                // Insertions that begin more than 100 positions past the current item cannot reach
                // the prefetched list, so it is kept.
                if (start - currentIndex <= PREFETCH_MAX) {
                    items = null;
                }
                // The first item's media type, or 0 when the provider has no item 0 yet, travels
                // in obj; loadType and the provider offset ride in arg1 and arg2.
                PlayerMediaItem mediaItem = provider.getItem(0);
                int mediaType = mediaItem != null ? mediaItem.getType() : 0;
                eventHandler.obtainMessage(
                        MSG_NOTIFY_PROVIDER_ADDED,
                        loadType,
                        provider.getOffset(),
                        Integer.valueOf(mediaType)).sendToTarget();

                if (currentTypeFlag) {
                    eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_REPLACED, effectiveType, 0).sendToTarget();
                    eventHandler.obtainMessage(MSG_NOTIFY_SHUFFLE_CHANGED, getShuffleMode(), 0).sendToTarget();
                    eventHandler.obtainMessage(MSG_NOTIFY_REPEAT_CHANGED, getRepeatMode(), 0).sendToTarget();
                } else {
                    eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
                    eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, effectiveType, 0).sendToTarget();
                }

                // No playable item was found, so listeners receive an end-of-queue marker through
                // the error callback.
                if (currentIndex == -1) {
                    eventHandler.obtainMessage(MSG_NOTIFY_ERROR, new EndOfQueueMarker()).sendToTarget();
                }
                handler.removeMessages(MSG_UPDATE_ACTIONS);
                handler.obtainMessage(MSG_UPDATE_ACTIONS).sendToTarget();
                if (currentTypeFlag || effectiveType == 7) {
                    handler.removeMessages(MSG_UPDATE_METADATA);
                    handler.obtainMessage(MSG_UPDATE_METADATA).sendToTarget();
                }
                return;
            }
            // Reached only when types 1 or 5 fail the asset check; the queue is unchanged and
            // listeners get a network error paired with the provider.
            provider.setActive(true);
            eventHandler.obtainMessage(
                    MSG_NOTIFY_PROVIDER_ERROR,
                    Pair.create(provider, new NetworkException("Network is unreachable with current settings"))
            ).sendToTarget();
        }
    }

    private void checkProvider(int index, int id, List<QueueChangeItem> changeList) {
        synchronized (this) {
            providers.get(index);
        }
    }

    /**
     * Gives the provider an id if it lacks one, records it as pending with its load type, then
     * starts the asynchronous load. Completion goes through onProviderLoaded, which forwards to
     * insertProvider.
     */
    private void loadProvider(PlaybackQueueItemProvider provider, int loadType) {
        if (provider.getId() == -1) {
            provider.setId(nextProviderId());
        }
        synchronized (this) {
            // A replacing load drops earlier pending providers; when they finish, onProviderLoaded
            // finds no entry and only calls setActive(true) on them.
            if (loadType == 1) {
                pendingProviders.clear();
            }
            pendingProviders.put(provider.getId(), Pair.create(provider, loadType));
        }
        // Called outside the lock so the provider's load setup never runs while holding the
        // monitor.
        provider.load(this, player, executor, handler, this);
    }

    /**
     * Moves the item with id1 next to the item with id2. Neither may be the current item, and
     * nothing happens without an open current provider.
     */
    private void moveItem(long id1, long id2, int direction) {
        if (id1 == id2) {
            return;
        }
        synchronized (this) {
            if (!hasActiveProvider()) {
                return;
            }
            int index1 = queueOrder.indexOf(id1);
            if (index1 < 0 || index1 == currentIndex) {
                return;
            }
            int index2 = queueOrder.indexOf(id2);
            if (index2 < 0 || index2 == currentIndex) {
                return;
            }
            int oldCurrentIndex = currentIndex;
            long itemId = queueOrder.removeAt(index1);
            if (index1 < currentIndex) {
                --currentIndex;
            }
            // Direction 2 places the item before the target. For example, in a b c d e f g h,
            // moving c (2) onto h (7) removes c, so h sits at 6; inserting at 6 gives ...g c h.
            // Any other direction inserts at 7, after h. Moving toward the front always lands
            // before the target.
            if (index1 < index2 && direction == 2) {
                --index2;
            }
            queueOrder.insert(index2, itemId);
            // Removal before current shifted current left; insertion at or before it shifts it
            // back right, so currentIndex keeps naming the same item.
            if (index2 <= currentIndex) {
                ++currentIndex;
            }
            // The prefetched list holds only items after current, so it is dropped only when the
            // source or destination lies after it.
            if (index1 > oldCurrentIndex || index2 > currentIndex) {
                items = null;
            }
            eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
            eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, 0, 0).sendToTarget();
            handler.removeMessages(MSG_UPDATE_ACTIONS);
            handler.obtainMessage(MSG_UPDATE_ACTIONS).sendToTarget();
        }
    }

    /**
     * Removes one item by id unless it is the current item, keeping currentIndex on the same item
     * and dropping its cached wrapper. Unknown ids and queues without an open current provider are
     * ignored.
     */
    private void removeItem(long j) {
        synchronized (this) {
            if (!hasActiveProvider()) {
                return;
            }
            int index = queueOrder.indexOf(j);
            if (index >= 0 && index != currentIndex) {
                queueOrder.removeAt(index);
                if (index < currentIndex) {
                    --currentIndex;
                }
                itemCache.remove(j);
                // Compared after the decrement; a removal after current invalidates the prefetched
                // list, one before it does not.
                if (index > currentIndex) {
                    items = null;
                }
                eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
                eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, 0, 0).sendToTarget();
                handler.removeMessages(MSG_UPDATE_ACTIONS);
                handler.obtainMessage(MSG_UPDATE_ACTIONS).sendToTarget();
            }
        }
    }

    /**
     * Types 1, 5 and 6 are always accepted. Other types are accepted when there is no current
     * provider; otherwise the current provider must accept the type, and type 2 is refused once
     * that provider holds more than 50 items.
     */
    @Override
    public boolean canAcceptIndex(int loadType) {
        if (loadType != 1 && loadType != 5 && loadType != 6) {
            PlaybackQueueItemProvider provider = currentProvider;
            if (provider == null) {
                return true;
            }
            if (!provider.acceptsLoadType(loadType)) {
                return false;
            }
            if (loadType == 2 && currentProvider.getSize() > 50) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search over the redirect map's values, not its keys; returns the map slot or -1.
     */
    private int indexOfId(long id) {
        for (int index = 0; index < providerIdMap.size(); ++index) {
            if (providerIdMap.valueAt(index) == id) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A missing item, for example one a provider has not loaded yet, counts as unplayable.
     * Otherwise both the content flag and the player's own check must pass.
     */
    private boolean isPlayable(PlayerQueueItem queueItem) {
        if (queueItem == null) {
            return false;
        }
        PlayerMediaItem mediaItem = queueItem.getItem();
        return mediaItem.isPlayableContent() && player.canPlay(mediaItem);
    }

    /**
     * Closed providers never shuffle. A provider's shuffle override, when not -1, replaces the
     * global shuffle mode. Types 1, 5 and 6 also shuffle when the provider's mode override is 1.
     */
    private boolean needsShuffleLoad(PlaybackQueueItemProvider provider, int loadType) {
        if (provider.isClosed()) {
            return false;
        }
        int shuffle = shuffleMode;
        if (provider.getShuffleOverride() != -1) {
            shuffle = provider.getShuffleOverride();
        }
        if (shuffle == 1) {
            return true;
        }
        if ((loadType == 1 || loadType == 5 || loadType == 6) && provider.getModeOverride() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Wraps from Integer.MAX_VALUE to 0 before incrementing, so ids stay positive; after a reset
     * to 0 the first id handed out is 1.
     */
    private int nextProviderId() {
        sequenceCounter.compareAndSet(Integer.MAX_VALUE, 0);
        return sequenceCounter.incrementAndGet();
    }

    /**
     * Backward mirror of findFirstIndex over the live queue: returns the closest playable position
     * before index, wrapping to the end when repeat is on, or -1 after size misses.
     */
    private int previousIndex(int index, int repeatMode) {
        synchronized (this) {
            // With repeat off, nothing precedes position 0; with repeat on and size 5, index 0
            // steps to 4.
            if (index <= 0 && repeatMode == 0) {
                return -1;
            }

            int size = queueOrder.size();
            int previousIndex = index - 1;

            if (repeatMode != 0) {
                if (previousIndex < 0) {
                    previousIndex = size - 1;
                }
            }

            PlayerQueueItem item = getItemAt(previousIndex);
            int tryCount = 0;
            while (!isPlayable(item)) {
                if (++tryCount >= size) {
                    return -1;
                }
                --previousIndex;

                if (repeatMode != 0) {
                    if (previousIndex < 0) {
                        previousIndex = size - 1;
                    }
                }

                if (previousIndex < 0) {
                    return -1;
                }
                item = getItemAt(previousIndex);
            }
            return previousIndex;
        }
    }

    /**
     * Decides whether a provider item can start playback now. A missing item fails, and any item
     * passes while the player is online.
     */
    private boolean isAssetAvailable(PlaybackQueueItemProvider provider, int index) {
        String.format("checkAssetAvailability: index = %d", Integer.valueOf(index));

        PlayerMediaItem item = provider.getItem(index);
        if (item == null) {
            return false;
        }

        if (player.isOnline()) {
            return true;
        }

        // Offline, an item still passes if its URI is readable locally or if the availability
        // checker accepts it.
        String storeId = item.getUri();
        if (storeId != null && !storeId.isEmpty()) {
            Uri uri = Uri.parse(storeId);
            if (ContentUriUtils.isReadableUri(uri)) {
                return true;
            }
        }

        if (availabilityChecker != null && availabilityChecker.isAvailable(item)) {
            return true;
        }

        return false;
    }

    /**
     * Ignored unless playback is ready and the mode really changes. The metadata message queued
     * here reaches handleMessage, which pauses the loader.
     */
    private void setRepeatMode(int mode) {
        synchronized (this) {
            if (isPlaybackReady() && mode != repeatMode) {
                repeatMode = mode;
                eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
                eventHandler.obtainMessage(MSG_NOTIFY_REPEAT_CHANGED, getRepeatMode(), 0).sendToTarget();
                handler.removeMessages(MSG_UPDATE_METADATA);
                handler.obtainMessage(MSG_UPDATE_METADATA).sendToTarget();
            }
        }
    }

    /**
     * Runs after the player reports changed items: it re-clamps currentIndex to a playable
     * position and drops the prefetched list. An empty queue with no current item is left alone.
     */
    private void updateCurrentIndex() {
        synchronized (this) {
            if (currentIndex == -1 &&
                    this.queueOrder.size() == 0) {
                return;
            }
            currentIndex = clampIndex(currentIndex, queueOrder.size());
            items = null;
        }
        eventHandler.obtainMessage(MSG_NOTIFY_ITEMS_CHANGED).sendToTarget();
        eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_CHANGED, 0, 0).sendToTarget();
        // -1 means no playable item remains, which listeners get as an end-of-queue marker.
        if (currentIndex == -1) {
            eventHandler.obtainMessage(MSG_NOTIFY_ERROR, new EndOfQueueMarker()).sendToTarget();
        }
    }

    /**
     * Rebuilds the queue from the current provider alone in the new order, keeping the current
     * item. The mode, the current item's id and the provider are captured under the lock; the new
     * order, map and cache are built outside it, and replaceQueue publishes them.
     */
    private void applyShuffleMode(int mode) {
        long uid;
        PlaybackQueueItemProvider provider;
        boolean shuffle;
        int itemCount;
        int providerId;
        int index = 0;
        synchronized (this) {
            int oldMode = getShuffleMode();
            // Compared with getShuffleMode, which may report a provider override, so a request
            // matching that value does nothing.
            if (!isQueueReady() || mode == oldMode) {
                return;
            }
            shuffleMode = mode;
            currentProvider.setShuffleMode(mode);
            uid = queueOrder.idAt(currentIndex);
            provider = currentProvider;
            shuffle = mode == 1;
            itemCount = provider.getSize();
            providerId = provider.getId();
            int providerCount = providers.size();
            // Each provider other than the current one gets setActive(true); the rebuilt map holds
            // only the current provider, so their items leave the queue.
            for (int index2 = 0; index2 < providerCount; ++index2) {
                PlaybackQueueItemProvider provider2 = providers.valueAt(index2);
                if (provider2 != provider) {
                    provider2.setActive(true);
                }
            }
            currentProvider = provider;
            eventHandler.obtainMessage(MSG_NOTIFY_SHUFFLE_CHANGED, shuffleMode, 0).sendToTarget();
        }

        LruCache<Long, PlayerQueueItem> cache = new LruCache<>(256);
        QueueOrder order = new QueueOrder(itemCount);
        SparseArray<PlaybackQueueItemProvider> map = new SparseArray<>();
        if (provider != null) {
            map.put(provider.getId(), provider);
        }
        IndexIterator iterator;
        int index3;
        // Shuffled, the iterator starts from the current item and position 0 becomes current.
        // Linear, item k sits at position k, so the current item's own index becomes the position;
        // for example, item 7 of 20 becomes position 7.
        if (shuffle) {
            iterator = new ShuffledIndexIterator(itemIdOf(uid), itemCount);
            index3 = 0;
        } else {
            iterator = new LinearIndexIterator(itemCount);
            index3 = itemIdOf(uid);
        }
        int index4 = iterator.next();
        while (index4 != -1) {
            order.insert(index, makeItemId(providerId, index4));
            index4 = iterator.next();
            index++;
        }
        // Items are built against the new order, map and cache before publication, so listeners
        // never see a half-built queue.
        replaceQueue(buildItems(index3, order, map, cache), index3, order, map, cache);
    }

    private void prefetchItem(int index, int flags) {
        synchronized (this) {
            if (index >= 0 && index < queueOrder.size()) {
                int providerIndex = providerIdOf(queueOrder.idAt(index));
                providers.get(providerIndex);
            }
        }
    }

    private void startLoader() {
        loader.start();
    }

    private void pauseLoader() {
        synchronized (this) {
            loader.pause();
        }
    }

    private void resumeLoader() {
        synchronized (this) {
            loader.resume();
        }
    }

    /**
     * Called with the lock held by getItems; the monitor is reentrant.
     */
    private void rebuildItems() {
        synchronized (this) {
            items = buildItems(currentIndex, queueOrder, providers, itemCache);
        }
    }

    /**
     * Finds the next playable position after i on the live queue with repeat mode i2, under the
     * lock.
     */
    private int nextIndex(int i, int i2) {
        int findFirstIndex;
        synchronized (this) {
            findFirstIndex = findFirstIndex(i, i2, queueOrder, providers, itemCache);
        }
        return findFirstIndex;
    }

    /**
     * Dispatches every message from handler, providerHandler and eventHandler; the thread it runs
     * on is the looper of whichever handler the message was sent to. Unknown codes return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by onProviderLoaded; arg1 carries the load type saved in pendingProviders.
            case MSG_LOAD_PROVIDER:
                insertProvider(
                        (PlaybackQueueItemProvider) msg.obj,
                        msg.arg1);
                return true;
            case MSG_REMOVE_ITEM:
                removeItem(MessageHelper.getId(msg));
                return true;
            case MSG_MOVE_ITEM: {
                Pair obj = (Pair) msg.obj;
                moveItem(MessageHelper.getId(msg), ((Long) obj.first).longValue(), ((Integer) obj.second).intValue());
                return true;
            }
            case MSG_SET_REPEAT_MODE:
                setRepeatMode(msg.arg1);
                return true;
            case MSG_SET_SHUFFLE_MODE:
                applyShuffleMode(msg.arg1);
                return true;
            case MSG_PREFETCH_ITEM:
                prefetchItem(msg.arg1, msg.arg2);
                return true;
            case MSG_CHECK_PROVIDER:
                appendProvider((PlaybackQueueItemProvider) msg.obj);
                return true;
            case MSG_ITEMS_CHANGED:
                updateCurrentIndex();
                return true;
            case MSG_START_LOADER:
                startLoader();
                return true;
            case MSG_UPDATE_METADATA:
                pauseLoader();
                return true;
            case MSG_UPDATE_ACTIONS:
                resumeLoader();
                return true;
            case MSG_PLAYER_ITEMS_UPDATED:
                checkProvider(msg.arg1, msg.arg2, (List<QueueChangeItem>) msg.obj);
                return true;
            case MSG_NOTIFY_QUEUE_REPLACED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onQueueReplaced(this, msg.arg1);
                }
                return true;
            case MSG_NOTIFY_QUEUE_CHANGED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onQueueChanged(this, msg.arg1);
                }
                return true;
            // obj carries the media type, arg1 the load type and arg2 the provider offset, as
            // insertProvider packed them.
            case MSG_NOTIFY_PROVIDER_ADDED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onProviderAdded(this, ((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                }
                return true;
            case MSG_NOTIFY_REPEAT_CHANGED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onRepeatModeChanged(this, msg.arg1);
                }
                return true;
            case MSG_NOTIFY_SHUFFLE_CHANGED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onShuffleModeChanged(this, msg.arg1);
                }
                return true;
            case MSG_NOTIFY_ITEMS_CHANGED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onQueueItemsChanged(this);
                }
                return true;
            case MSG_NOTIFY_ITEM_LOADED:
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onItemLoaded(this, (PlayerQueueItem) msg.obj);
                }
                return true;
            case MSG_NOTIFY_PROVIDER_ERROR: {
                Pair obj = (Pair) msg.obj;
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onProviderError(this, (PlaybackQueueItemProvider) obj.first, (Exception) obj.second);
                }
                return true;
            }
            // obj is either a ProviderRequest from a refused replacing load or an
            // EndOfQueueMarker; both reach listeners through onError.
            case MSG_NOTIFY_ERROR: {
                Exception error = (Exception) msg.obj;
                for (QueueEventSource.QueueEventListener listener : listeners) {
                    listener.onError(this, error);
                }
                return true;
            }
            // Queued ahead of MSG_REQUEST_PROVIDER on the same handler, so the counter is 0 before
            // loadProvider draws the first id.
            case MSG_RESET_DATABASE:
                dbHelper.reset();
                sequenceCounter.set(0);
                return true;
            case MSG_REQUEST_PROVIDER:
                loadProvider(
                        (PlaybackQueueItemProvider) msg.obj,
                        msg.arg1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Names each executor thread after TAG so provider loads can be told apart in thread dumps.
     */
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, TAG + ":Executor");
    }

    @Override
    public void onShuffleChanged(int i) {
        // A queued shuffle change is replaced by the latest one, so only the newest value applies.
        handler.removeMessages(MSG_SET_SHUFFLE_MODE);
        handler.obtainMessage(MSG_SET_SHUFFLE_MODE, i, 0).sendToTarget();
    }

    /**
     * Captures the current item's provider id and item index under the lock and forwards them with
     * the change list to handler.
     */
    @Override
    public void onItemsUpdated(List<QueueChangeItem> queueChangeItem) {
        synchronized (this) {
            long uid = queueOrder.idAt(currentIndex);
            int id = providerIdOf(uid);
            int idx = itemIdOf(uid);
            handler.obtainMessage(MSG_PLAYER_ITEMS_UPDATED, id, idx, queueChangeItem)
                    .sendToTarget();
        }
    }

    @Override
    public void onIdle() {
    }

    /**
     * Hands the re-clamping to handler so it runs in order with other queue edits.
     */
    @Override
    public void onItemsChanged() {
        handler.obtainMessage(MSG_ITEMS_CHANGED).sendToTarget();
    }

    @Override
    public void onRepeatChanged(int i) {
        handler.obtainMessage(MSG_SET_REPEAT_MODE, i, 0).sendToTarget();
    }

    /**
     * Only a closed provider that is still current is re-checked for growth; appendProvider runs
     * on providerHandler.
     */
    @Override
    public void onProviderEmpty(PlaybackQueueItemProvider p) {
        if (p.isClosed() && p == currentProvider) {
            providerHandler.obtainMessage(MSG_CHECK_PROVIDER, p).sendToTarget();
        }
    }

    /**
     * Caches a newly loaded item and announces it, but only if its packed id is still in the
     * queue; items from removed or replaced providers are dropped.
     */
    @Override
    public void onProviderItemLoaded(PlaybackQueueItemProvider itemProvider, int index) {
        synchronized (this) {
            long uid = makeItemId(itemProvider.getId(), index);
            if (queueOrder.indexOf(uid) == -1) {
                return;
            }
            PlayerMediaItem mediaItem = itemProvider.getItem(index);
            if (mediaItem != null) {
                QueueItemWrapper item = new QueueItemWrapper(mediaItem, uid);
                itemCache.put(uid, item);
                eventHandler.obtainMessage(MSG_NOTIFY_ITEM_LOADED, item).sendToTarget();
            }
        }
    }

    /**
     * Ends a provider load in one of three ways: a pending load is forwarded to insertProvider
     * with its saved type; a restored provider is removed from addingProviders; anything else gets
     * setActive(true).
     */
    @Override
    public void onProviderLoaded(PlaybackQueueItemProvider itemProvider) {
        synchronized (this) {
            Pair pair = pendingProviders.get(itemProvider.getId());
            if (pair != null) {
                pendingProviders.remove(itemProvider.getId());
                providerHandler.obtainMessage(MSG_LOAD_PROVIDER,
                        ((Integer) pair.second).intValue(),
                        0,
                        pair.first).sendToTarget();
            } else {
                // When the last restored provider is removed, the list is rebuilt, the queue is
                // announced as replaced with type 1, and waiting startLoaderAndWait callers are
                // released.
                if (addingProviders.contains(itemProvider)) {
                    addingProviders.remove(itemProvider);
                    if (addingProviders.isEmpty()) {
                        items = null;
                        eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_REPLACED, 1, 0).sendToTarget();
                        eventHandler.obtainMessage(MSG_NOTIFY_SHUFFLE_CHANGED, getShuffleMode(), 0).sendToTarget();
                        eventHandler.obtainMessage(MSG_NOTIFY_REPEAT_CHANGED, getRepeatMode(), 0).sendToTarget();
                        loadedCondition.open();
                    }
                    return;
                }
                itemProvider.setActive(true);
            }
        }
    }

    /**
     * Both messages go to handler, so the database reset for a fresh counter runs before the
     * request it precedes.
     */
    @Override
    public void onProviderRequested(PlaybackQueueItemProvider provider, int loadType) {
        if (sequenceCounter.get() < 0) {
            handler.obtainMessage(MSG_RESET_DATABASE).sendToTarget();
        }
        handler.obtainMessage(MSG_REQUEST_PROVIDER, loadType, 0, provider).sendToTarget();
    }

    /**
     * Drops the failed provider from pending and restoring work. A failed restore still counts
     * toward releasing loadedCondition, so startLoaderAndWait does not wait on providers that will
     * never load. Listeners then receive the error.
     */
    @Override
    public void onProviderError(PlaybackQueueItemProvider provider, IOException error) {
        String.format("onProviderError: %s", provider);
        synchronized (this) {
            pendingProviders.remove(provider.getId());
            if (addingProviders.contains(provider)) {
                addingProviders.remove(provider);
                if (addingProviders.isEmpty()) {
                    items = null;
                    eventHandler.obtainMessage(MSG_NOTIFY_QUEUE_REPLACED, 1, 0).sendToTarget();
                    eventHandler.obtainMessage(MSG_NOTIFY_SHUFFLE_CHANGED, getShuffleMode(), 0).sendToTarget();
                    eventHandler.obtainMessage(MSG_NOTIFY_REPEAT_CHANGED, getRepeatMode(), 0).sendToTarget();
                    loadedCondition.open();
                }
            }
        }
        provider.setActive(true);
        eventHandler.obtainMessage(
                MSG_NOTIFY_PROVIDER_ERROR,
                Pair.create(provider, error)
        ).sendToTarget();
    }

    /**
     * Resolves a position against the given order, sources and cache rather than the fields, so
     * applyShuffleMode can build items for a queue not yet published. It returns null out of range
     * or while the provider has no item at that index.
     */
    public PlayerQueueItem getItem(int index, QueueOrder order, SparseArray<PlaybackQueueItemProvider> queueSources, LruCache<Long, PlayerQueueItem> cache) {
        if (index < 0 || index >= order.size()) {
            order.size();
            return null;
        }

        long id = order.idAt(index);
        // A cache hit skips the provider entirely; misses are wrapped and cached under the same
        // packed id.
        PlayerQueueItem queueItem = cache.get(id);
        if (queueItem != null) {
            return queueItem;
        }

        int providerId = providerIdOf(id);
        int offset = itemIdOf(id);
        PlaybackQueueItemProvider provider = queueSources.get(providerId);

        PlayerMediaItem mediaItem = provider.getItem(offset);
        if (mediaItem == null) {
            return null;
        }
        queueItem = new QueueItemWrapper(mediaItem, id);
        cache.put(id, queueItem);
        return queueItem;
    }

    /**
     * Reads through the live fields under the lock.
     */
    @Override
    public PlayerQueueItem getItemAt(int i) {
        PlayerQueueItem item;
        synchronized (this) {
            item = getItem(i, this.queueOrder, this.providers, this.itemCache);
        }
        return item;
    }

    @Override
    public int getQueueSize() {
        int size;
        synchronized (this) {
            size = this.queueOrder.size();
        }
        return size;
    }

    @Override
    public int getCurrentIndex() {
        int i;
        synchronized (this) {
            i = this.currentIndex;
        }
        return i;
    }

    /**
     * Returns the packed id at position i, or -1 when i is outside the queue.
     */
    @Override
    public long getItemId(int i) {
        synchronized (this) {
            if (i < 0) {
                return -1L;
            } else if (i >= this.queueOrder.size()) {
                return -1L;
            } else {
                return this.queueOrder.idAt(i);
            }
        }
    }

    @Override
    public int getItemOffset(int i) {
        synchronized (this) {
            if (i < 0) {
                return -1;
            } else if (i >= this.queueOrder.size()) {
                return -1;
            } else {
                return itemIdOf(this.queueOrder.idAt(i));
            }
        }
    }

    /**
     * Forward scan from position 0 with wrapping; -1 when nothing in the queue is playable.
     */
    @Override
    public int findFirstPlayable() {
        int clampIndex;
        synchronized (this) {
            clampIndex = clampIndex(0, this.queueOrder.size());
        }
        return clampIndex;
    }

    /**
     * Returns the key of the provider owning position i; out-of-range positions and unknown
     * providers give null.
     */
    @Override
    public String getProviderKey(int i) {
        String key;
        synchronized (this) {
            if (i < 0) {
                return null;
            } else if (i >= this.queueOrder.size()) {
                return null;
            } else {
                PlaybackQueueItemProvider provider = this.providers.get(providerIdOf(this.queueOrder.idAt(i)));
                if (provider != null) {
                    key = provider.getKey();
                } else {
                    key = null;
                }
            }
        }
        return key;
    }

    /**
     * Same lookup as getProviderKey, but yields 0 where that method yields null.
     */
    @Override
    public int getProviderOffset(int i) {
        synchronized (this) {
            if (i < 0) {
                return 0;
            } else if (i >= this.queueOrder.size()) {
                return 0;
            } else {
                PlaybackQueueItemProvider provider = this.providers.get(providerIdOf(this.queueOrder.idAt(i)));
                if (provider != null) {
                    return provider.getOffset();
                }
                return 0;
            }
        }
    }

    /**
     * Rebuilds on demand after any change set items to null; the returned list is the same object
     * stored in items.
     */
    @Override
    public List<PlayerQueueItem> getItems() {
        synchronized (this) {
            if (this.items == null) {
                rebuildItems();
            }
            return this.items;
        }
    }

    /**
     * A closed current provider always reports repeat off.
     */
    @Override
    public int getRepeatMode() {
        synchronized (this) {
            if (this.currentProvider != null && this.currentProvider.isClosed()) {
                return 0;
            }
            return this.repeatMode;
        }
    }

    /**
     * A closed current provider reports 0. While the current item belongs to the current provider,
     * a non-zero mode override on it wins over the stored shuffle mode.
     */
    @Override
    public int getShuffleMode() {
        int i;
        synchronized (this) {
            if (this.currentProvider != null && this.currentProvider.isClosed()) {
                return 0;
            }
            if (hasCurrentProvider() && this.currentProvider.getModeOverride() != 0) {
                i = this.currentProvider.getModeOverride();
            } else {
                i = this.shuffleMode;
            }
        }
        return i;
    }

    @Override
    public int indexOfItemId(long id) {
        synchronized (this) {
            return queueOrder.indexOf(id);
        }
    }

    /**
     * Ids replaced by a type 7 load are first redirected through providerIdMap to the new
     * provider's first item, then looked up in the play order.
     */
    @Override
    public int indexOfItem(long id) {
        synchronized (this) {
            Long providerKey = providerIdMap.get(id);
            if (providerKey != null) {
                return indexOfItemId(providerKey.longValue());
            }
            return indexOfItemId(id);
        }
    }

    @Override
    public int nextPlayableIndex(int index) {
        return nextIndex(index, getRepeatMode());
    }

    /**
     * Needs an open current provider that owns the item at currentIndex.
     */
    @Override
    public boolean isPlaybackReady() {
        return hasCurrentProvider() && !currentProvider.isClosed();
    }

    @Override
    public int previousPlayableIndex(int index) {
        return previousIndex(index, getRepeatMode());
    }

    @Override
    public boolean isQueueReady() {
        return hasCurrentProvider() && !currentProvider.isClosed();
    }

    /**
     * Maps an out-of-range index into the queue. With repeat off it pins to the ends; with repeat
     * on it wraps. For example, with size 10, -1 gives 9 and 12 gives 2 when repeating, or 0 and 9
     * when not.
     */
    @Override
    public int wrapIndex(int index) {
        synchronized (this) {
            int size = queueOrder.size();
            if (index < 0) {
                if (getRepeatMode() == 0) {
                    return 0;
                }
                return (index + size) % size;
            }
            if (index >= size) {
                if (getRepeatMode() == 0) {
                    return size - 1;
                }
                return index % size;
            }
            return index;
        }
    }

    /**
     * Reads the field once so the null check and isClosed act on the same provider.
     */
    @Override
    public boolean hasActiveProvider() {
        PlaybackQueueItemProvider provider = currentProvider;
        if (provider == null) {
            return false;
        }
        return !provider.isClosed();
    }

    /**
     * Repeat mode 1 replays the same position; other modes move to the next playable one.
     */
    @Override
    public int getNextIndexAfterCompletion(int index) {
        synchronized (this) {
            if (getRepeatMode() == 1) {
                return index;
            }
            return nextPlayableIndex(index);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Closed first so an earlier open cannot let block return early; waits at most 2000 ms for
     * restored providers to finish loading.
     */
    @Override
    public void startLoaderAndWait() {
        loadedCondition.close();
        handler.obtainMessage(MSG_START_LOADER).sendToTarget();
        loadedCondition.block(2000L);
    }

    @Override
    public boolean isPlayableAt(int index) {
        boolean playable;
        synchronized (this) {
            playable = index >= 0 && index < queueOrder.size() && isPlayable(getItemAt(index));
        }
        return playable;
    }

    /**
     * Drops every queued message, stops the worker thread, calls setActive(false) on each
     * provider, closes the database and stops listening to the player.
     */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        eventHandler.removeCallbacksAndMessages(null);
        providerHandler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        synchronized (this) {
            int providerCount = providers.size();
            for (int index = 0; index < providerCount; ++index) {
                providers.valueAt(index).setActive(false);
            }
        }
        dbHelper.close();
        player.unregisterListener(this);
    }

    @Override
    public void addListener(QueueEventSource.QueueEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(QueueEventSource.QueueEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPrefetchRequested(int offset, int flags) {
        handler.obtainMessage(MSG_PREFETCH_ITEM, offset, flags).sendToTarget();
    }

    @Override
    public void onItemRemoved(long id) {
        Message message = handler.obtainMessage(MSG_REMOVE_ITEM);
        MessageHelper.putId(message, id);
        message.sendToTarget();
    }

    /**
     * The moved id goes in through MessageHelper; the target id and direction ride in obj as a
     * Pair for moveItem.
     */
    @Override
    public void onItemMoved(long id, long id2, int direction) {
        Message message = handler.obtainMessage(MSG_MOVE_ITEM);
        MessageHelper.putId(message, id);
        message.obj = Pair.create(id2, direction);
        message.sendToTarget();
    }

    /**
     * Accepts only a different in-range position, without checking that it is playable, and drops
     * the prefetched list since the items after current change.
     */
    @Override
    public void setCurrentIndex(int offset) {
        synchronized (this) {
            if (currentIndex != offset) {
                if (offset >= 0 && offset < queueOrder.size()) {
                    currentIndex = offset;
                    items = null;
                    handler.removeMessages(MSG_UPDATE_METADATA);
                    handler.obtainMessage(MSG_UPDATE_METADATA).sendToTarget();
                }
            }
        }
    }

    /**
     * Forwards the report to the provider owning the queue position, with that item's index inside
     * the provider; unknown positions and providers are ignored.
     */
    @Override
    public void reportPlayback(PlaybackReport report, int queueIndex) {
        synchronized (this) {
            if (queueIndex >= 0 && queueIndex < queueOrder.size()) {
                long uid = queueOrder.idAt(queueIndex);
                int index = providerIdOf(uid);
                int providerIndex = itemIdOf(uid);
                PlaybackQueueItemProvider provider = providers.get(index);
                if (provider != null) {
                    provider.reportPlayback(report, providerIndex);
                }
            }
        }
    }
}
