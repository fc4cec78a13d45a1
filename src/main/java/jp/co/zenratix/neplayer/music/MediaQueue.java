/*
 * Keeps the play order of media-session queue items and a current index into it, alongside a copy
 * of the order as first loaded so that shuffling can be undone. The move methods change the index
 * and clear the cached metadata, and preparedMedia then loads and caches metadata for the item at
 * that index. Each change of order is pushed to the attached session with setQueue, so
 * attachSession must be called before any method that publishes.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zenratix.neplayer.spotify.SpotifyUtils;

public class MediaQueue {

	public static final int	INVALID_QUEUE_INDEX	= -1;

	/**
	 * Linear scan that returns the first position whose description has this media id, skipping
	 * null entries; mediaId must not be null because equals is called on it.
	 */
	private static int findQueueIndexFromMediaId(
		final List<MediaSessionCompat.QueueItem> queueList,
		final String mediaId)
	{
		for (int i = 0; i < queueList.size(); ++i) {
			final MediaSessionCompat.QueueItem item = queueList.get(i);
			if (item != null) {
				if (mediaId.equals(item.getDescription().getMediaId())) {
					return i;
				}
			}
		}
		return INVALID_QUEUE_INDEX;
	}

	private MediaSessionCompat				mSession;
	/**
	 * Order as loaded by updateQueueList; resetShuffle copies it back into the play order.
	 */
	private List<MediaSessionCompat.QueueItem>	mOriginalPlaylistQueueItem	= new ArrayList<MediaSessionCompat.QueueItem>();
	private List<MediaSessionCompat.QueueItem>	mPlaylistQueueItem			= new ArrayList<MediaSessionCompat.QueueItem>();

	/**
	 * Position in mPlaylistQueueItem of the current item, or INVALID_QUEUE_INDEX before any queue
	 * is loaded.
	 */
	private int								mQueueIndex					= INVALID_QUEUE_INDEX;
	/**
	 * Metadata cached by preparedMedia for the current index; set back to null whenever the index
	 * or the queue changes, so the next call reloads it.
	 */
	private MediaMetadataCompat				mPreparedMedia				= null;
	private boolean							mIsShuffled					= false;

	public MediaQueue() {
		super();
	}

	public void attachSession(MediaSessionCompat sessoin) {
		mSession = sessoin;
	}

	public void detachSession() {
		mSession = null;
	}

	public QueueItem getCurrentQueueItem() {
		int index = mQueueIndex;
		if (!validPlaylistIndex(index)) {
			return null;
		} else {
			return mPlaylistQueueItem.get(index);
		}
	}

	/**
	 * With 3 items and index 2, loopAll wraps 3 to 0, while without it 3 is out of range and
	 * INVALID_QUEUE_INDEX is returned; an empty list gives INVALID_QUEUE_INDEX either way.
	 */
	private int getNextIndex(boolean loopAll) {
		int index = mQueueIndex + 1;
		if (loopAll && index >= mPlaylistQueueItem.size()) {
			index = 0;
		}
		if (!validPlaylistIndex(index)) {
			return INVALID_QUEUE_INDEX;
		} else {
			return index;
		}
	}

	public QueueItem getNextQueueItem(boolean loopAll) {
		int index = getNextIndex(loopAll);
		if (!validPlaylistIndex(index)) {
			return null;
		} else {
			return mPlaylistQueueItem.get(index);
		}
	}

	private int getPreviousIndex(boolean loopAll) {
		int index = mQueueIndex - 1;
		if (loopAll && index < 0) {
			// At index 0 with loopAll, the previous position wraps to the last item, e.g. 4 in a
			// 5-item list.
			index = mPlaylistQueueItem.size() - 1;
		}
		if (!validPlaylistIndex(index)) {
			return INVALID_QUEUE_INDEX;
		} else {
			return index;
		}
	}

	public List<QueueItem> getQueueList() {
		// Returns the live list rather than a copy, so callers that change it change the queue.
		return mPlaylistQueueItem;
	}

	public void insertQueueAfter(QueueItem item) {
		if (mQueueIndex != INVALID_QUEUE_INDEX) {
			// The new item goes directly after the current one, so the current index stays valid.
			mPlaylistQueueItem.add((mQueueIndex + 1), item);
			// シャッフルされるかもしれないため、オリジナルリストも同期
			int orgIndex = findQueueIndexFromMediaId(
				mOriginalPlaylistQueueItem,
				mPlaylistQueueItem.get(mQueueIndex).getDescription().getMediaId());
			// Inserting after the same track in the original order keeps the item next to it when
			// resetShuffle restores that order.
			if (orgIndex != INVALID_QUEUE_INDEX) {
				mOriginalPlaylistQueueItem.add(orgIndex + 1, item);
			}
			mSession.setQueue(getQueueList());
		} else {
			// 無かったらキューを追加しとく
			List<MediaSessionCompat.QueueItem> tmp = new ArrayList<MediaSessionCompat.QueueItem>();
			tmp.add(item);
			// With no current item the queue becomes just this one item, and updateQueueList moves
			// the index to 0.
			updateQueueList(tmp, false);
		}
	}

	public boolean isReadyToPlay() {
		return (!mPlaylistQueueItem.isEmpty());
	}

	public boolean isShuffled() {
		return mIsShuffled;
	}

	/**
	 * Replaces only the play order and keeps the current index and the original order; the new
	 * list must have exactly as many items as the old one.
	 */
	public void updateOrderList(List<QueueItem> items) {
		if (items.size() != mPlaylistQueueItem.size()) {
			throw new IllegalArgumentException("invalid queue size.");
		}
		mPlaylistQueueItem.clear();
		mPlaylistQueueItem.addAll(items);
		mSession.setQueue(getQueueList());
	}

	public void updateQueueList(
			List<MediaSessionCompat.QueueItem> queue,
			boolean rebuild)
	{
		mPlaylistQueueItem.clear();
		mPlaylistQueueItem.addAll(queue);
		mOriginalPlaylistQueueItem.clear();
		mOriginalPlaylistQueueItem.addAll(queue);

		// An index that is already set is kept, even though the new queue may hold different
		// items.
		mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
		mPreparedMedia = null;

		if (rebuild) {
			mQueueIndex = 0;
			// shuffle publishes the queue itself; with an empty queue it does nothing, so no
			// setQueue call happens on this path.
			shuffle();
		} else {
			mSession.setQueue(getQueueList());
		}
	}

	public QueueItem moveNextQueueItem(boolean loopAll) {
		int index = getNextIndex(loopAll);
		if (!validPlaylistIndex(index)) {
			return null;
		} else if (mQueueIndex == index) {
			return null;
		} else {
			mQueueIndex = index;
			mPreparedMedia = null;
			return mPlaylistQueueItem.get(index);
		}
	}

	public QueueItem movePreviousQueueItem(boolean loopAll) {
		int index = getPreviousIndex(loopAll);
		if (index == INVALID_QUEUE_INDEX) {
			return null;
		} else if (mQueueIndex == index) {
			return null;
		} else {
			mQueueIndex = index;
			mPreparedMedia = null;
			return mPlaylistQueueItem.get(index);
		}
	}

	public QueueItem moveQueueItemFromMediaId(String mediaId) {
		int index = findQueueIndexFromMediaId(mPlaylistQueueItem, mediaId);
		if (index == INVALID_QUEUE_INDEX) {
			return null;
		} else {
			mQueueIndex = index;
			mPreparedMedia = null;
			return mPlaylistQueueItem.get(index);
		}
	}

	public MediaMetadataCompat preparedMedia(Context context) {
		if (mQueueIndex == INVALID_QUEUE_INDEX
				|| mPlaylistQueueItem.isEmpty())
		{
			return null;
		}
		if (null != mPreparedMedia) {
			return mPreparedMedia;
		}
		String mediaId = mPlaylistQueueItem
			.get(mQueueIndex).getDescription().getMediaId();
		// Only reached when no metadata is cached for the current index.
		mPreparedMedia = MusicLibrary.getInstance().getMetadata(context, mediaId);

		// Спотифай не нужно устанавливать метаданные
		if (mediaId == null || !SpotifyUtils.isSpotifyURL(mediaId)) {
			mSession.setMetadata(mPreparedMedia);
        }

		// The session is activated the first time metadata is prepared.
		if (!mSession.isActive()) {
			mSession.setActive(true);
		}
		return mPreparedMedia;
	}

	public void resetShuffle() {
		if (isReadyToPlay() && mQueueIndex != INVALID_QUEUE_INDEX) {
			mIsShuffled = false;
			QueueItem current = mPlaylistQueueItem.get(mQueueIndex);
			mPlaylistQueueItem.clear();
			mPlaylistQueueItem.addAll(mOriginalPlaylistQueueItem);
			// List.indexOf gives -1, which equals INVALID_QUEUE_INDEX, when the current item is
			// not found in the original order.
			mQueueIndex = mPlaylistQueueItem.indexOf(current);
			mSession.setQueue(getQueueList());
		}
	}

	public void shuffle() {
		if (isReadyToPlay() && mQueueIndex != INVALID_QUEUE_INDEX) {
			mIsShuffled = true;
			// The current item is removed before shuffling and put back at the front; for example,
			// [A,B,C,D] at index 2 becomes [C,D,A,B] with the index set to 0.
			QueueItem current = mPlaylistQueueItem.remove(mQueueIndex);
			Collections.shuffle(mPlaylistQueueItem);
			mPlaylistQueueItem.add(0, current);
			mQueueIndex = 0;
			mSession.setQueue(getQueueList());
		}
	}

	/**
	 * Indicates whether the specified index is within the playlist.
	 */
	private boolean validPlaylistIndex(int index) {
		if (index < 0) {
			return false;
		} else {
			return (index < mPlaylistQueueItem.size());
		}
	}

}
