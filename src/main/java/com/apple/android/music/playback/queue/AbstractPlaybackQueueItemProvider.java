package com.apple.android.music.playback.queue;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.apple.android.music.playback.engine.PlaybackEnvironment;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.reporting.PlaybackReporter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.concurrent.ExecutorService;

/**
 * An abstract implementation of {@link PlaybackQueueItemProvider}.
 * This implementation provides state persistence support as well as a delegated background loading template.
 */
public abstract class AbstractPlaybackQueueItemProvider implements Handler.Callback, PlaybackQueueItemProvider {
    /**
     * The serial version identifier.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 4L;
    /**
     * The log tag.
     */
    private static final String LOG_TAG = "a";

    /**
     * The callback handler.
     */
    protected Handler handler;
    /**
     * The owning queue instance.
     */
    protected PlaybackQueue queue;
    /**
     * The provider listener.
     */
    protected PlaybackQueueItemProvider.ProviderListener listener;
    /**
     * The provider executor.
     */
    protected ExecutorService executor;
    /**
     * The environment instance.
     */
    protected PlaybackEnvironment environment;
    /**
     * The playback queue source identifier.
     */
    protected String sourceId;
    /**
     * The playback queue source name.
     */
    protected String sourceName;
    /**
     * The playback queue source kind.
     */
    protected String sourceKind;
    /**
     * The current item index.
     */
    protected int currentIndex;
    /**
     * The index to start playback at.
     */
    protected int startItemIndex;
    /**
     * The shuffle mode.
     */
    protected int shuffleMode;
    /**
     * The provider anchor index.
     */
    protected int anchorIndex;
    /**
     * The identifier given by the queue manager, -1 until then.
     */
    private int id = -1;

    protected AbstractPlaybackQueueItemProvider() {
        // -1 is the start index when none is given. currentIndex and anchorIndex also begin at -1.
        this(-1);
    }

    /**
     * Constructs a new {@link AbstractPlaybackQueueItemProvider} instance.
     *
     * @param startItemIndex The index of the item on which to start playback.
     */
    protected AbstractPlaybackQueueItemProvider(int startItemIndex) {
        this.startItemIndex = startItemIndex;
        this.shuffleMode = 0;
        this.anchorIndex = -1;
        this.currentIndex = -1;
    }

    /**
     * The field order must match writeToParcel. Subclasses read their own fields after this
     * returns.
     */
    protected AbstractPlaybackQueueItemProvider(Parcel parcel) {
        currentIndex = parcel.readInt();
        startItemIndex = parcel.readInt();
        shuffleMode = parcel.readInt();
        anchorIndex = parcel.readInt();
        sourceId = parcel.readString();
        sourceName = parcel.readString();
        sourceKind = parcel.readString();
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void prepare(@NonNull PlaybackQueue queue, @NonNull PlaybackEnvironment environment, @NonNull ExecutorService executor, @NonNull Handler handler, @NonNull ProviderListener listener) {
        this.queue = queue;
        this.environment = environment;
        // Wraps the caller's looper with this as the callback. Messages sent from the executor
        // thread are then handled in handleMessage on that looper.
        this.handler = new Handler(handler.getLooper(), this);
        this.listener = listener;
        this.executor = executor;
        // Loading runs on the executor, so prepare returns before any items exist.
        this.executor.submit(new LoadTask());
    }

    @Override
    public int getStartItemIndex() {
        return startItemIndex;
    }

    @Override
    public int getShuffleMode() {
        return shuffleMode;
    }

    @Override
    public int getAnchorIndex() {
        return anchorIndex;
    }

    @Override
    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    @Override
    public void release(boolean deleteStore) {
        // Clearing the listener makes handleMessage drop messages that are still pending after
        // release.
        this.listener = null;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Strings are written with writeObject so that null values survive; readExternal must read
        // them back in this order.
        out.writeInt(currentIndex);
        out.writeInt(startItemIndex);
        out.writeInt(shuffleMode);
        out.writeInt(anchorIndex);
        out.writeObject(sourceId);
        out.writeObject(sourceName);
        out.writeObject(sourceKind);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        currentIndex = in.readInt();
        startItemIndex = in.readInt();
        shuffleMode = in.readInt();
        anchorIndex = in.readInt();
        sourceId = (String)in.readObject();
        sourceName = (String)in.readObject();
        sourceKind = (String)in.readObject();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentIndex);
        dest.writeInt(startItemIndex);
        dest.writeInt(shuffleMode);
        dest.writeInt(anchorIndex);
        dest.writeString(sourceId);
        dest.writeString(sourceName);
        dest.writeString(sourceKind);
    }

    /**
     * A required delegate method to perform loading operations.
     */
    protected abstract void loadItems() throws IOException;

    @Override
    public boolean handleMessage(Message msg) {
        String logMessage = "handleMessage() msgType: " + msg.what;
        try {
            // 1 is loaded, 2 is failed with the IOException in obj, 3 is completed, and 4 is a
            // position change in arg1. Unknown codes return false so the Handler handles them
            // itself.
            switch (msg.what) {
                case 1:
                    if (listener != null)
                        listener.onLoaded(this);
                    break;

                case 2:
                    if (listener != null)
                        listener.onLoadFailed(this, (IOException) msg.obj);
                    break;

                case 3:
                    if (listener != null)
                        listener.onCompleted(this);
                    break;

                case 4:
                    if (listener != null)
                        listener.onPositionChanged(this, msg.arg1);
                    break;

                default:
                    // Do nothing
                    return false;
            }
        } finally {
            String completeMessage = "handleMessage() COMPLETE msgType: " + msg.what;
        }

        return true;
    }

    @Override
    public void reportItem(@NonNull PlaybackReporter reporter, int index) {
        PlayerMediaItem item = getItem(index);
        if (item != null) {
            reporter.setSourceId(sourceId);
            reporter.setDuration(item.getDuration());
            reporter.setSourceName(sourceName);
            int mediaType = getMediaType();
            reporter.setSourceKind(sourceKind);
            // The source item id is parsed only for source item type 1, and then it must be
            // numeric.
            if (item.getSourceItemType() == 1)
                reporter.setSourceItemId(Long.parseLong(item.getSourceItemId()));
            reporter.setPlayMode(toReportMode(mediaType));
            reporter.setMediaType(toReportMediaType(item.getType()));
            reporter.setStreamFlag(toReportStreamFlag(item.getType()));
        }
    }

    /**
     * Converts a provider media type to a reporter play mode.
     *
     * @param mediaType The media type.
     *
     * @return The play mode.
     */
    private static int toReportMode(int mediaType) {
        // Reorders the codes: 1→3, 2→2, 3→1, 4→4. 0 and any unknown value map to 0.
        int mode = 0;
        switch (mediaType) {
            case 0:
                mode = 0;
                break;

            case 1:
                mode = 3;
                break;

            case 2:
                mode = 2;
                break;

            case 3:
                mode = 1;
                break;

            case 4:
                mode = 4;
                break;

            default:
                // Do nothing
                break;
        }

        return mode;
    }

    /**
     * Converts a queue item type to a report media type.
     *
     * @param itemType The item type.
     *
     * @return The media type.
     */
    private static int toReportMediaType(int itemType) {
        // Item types 5 and 6 share report type 8. Every type other than 3 to 6 maps to 1.
        switch (itemType) {
            case 3:
                return 10;

            case 4:
                return 11;

            case 5:
            case 6:
                return 8;

            default:
                return 1;
        }
    }

    /**
     * Converts a queue item type to a report stream flag.
     *
     * @param itemType The item type.
     *
     * @return 1 for streamed item types; otherwise 0.
     */
    private static int toReportStreamFlag(int itemType) {
        switch (itemType) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                return 1;

            default:
                return 0;
        }
    }

    @Override
    public boolean isPlayableAt(int index) {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    /**
     * A runnable load task wrapper that delegates to the load items method.
     */
    protected final class LoadTask implements Runnable {
        /**
         * Loads the items and posts a failure message on error.
         */
        @Override
        public void run() {
            try {
                // loadItems must send the success message itself. Only IOException is turned into
                // message 2; runtime exceptions reach the executor instead.
                loadItems();
            } catch (IOException ex) {
                String tag = LOG_TAG;
                String logMessage = "Exception: " + ex.toString();
                // The exception travels in obj and is delivered on the handler's looper to
                // onLoadFailed.
                handler.obtainMessage(2, ex).sendToTarget();
            }
        }
    }
}
