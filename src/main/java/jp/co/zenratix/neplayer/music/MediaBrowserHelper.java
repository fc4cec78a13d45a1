/*
 * Wraps a MediaBrowserCompat connection to a media browser service so that callers can drive
 * playback and read the current track, queue, position and volume. onStart builds the browser and
 * connects once; when the connection completes, the connection callback creates the
 * MediaControllerCompat, registers an internal controller callback and pushes the session's
 * current metadata and playback state through it. That internal callback fans every change out to
 * the listeners collected by registerCallback, so all listeners share one controller. Until the
 * connection completes, and after onStop, the controller is null: transport commands become no-ops
 * and queries return null, zero or empty lists, except getVolume and onChildrenLoaded, which
 * throw. Track lookups go through the MusicLibrary singleton by media ID.
 */
package jp.co.zenratix.neplayer.music;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.player.NeEqualizerSettings;

public class MediaBrowserHelper
{
	private final Context mContext;
	/**
	 * Created in onStart and released in onStop; null while no browser exists.
	 */
	private MediaBrowserCompat mMediaBrowser;
	/**
	 * Set only once the browser reports a connection and cleared in onStop; most methods check it
	 * for null and act as if disconnected.
	 */
	private MediaControllerCompat mMediaController;
	private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
	/**
	 * Listeners notified by performOnAllCallbacks; never cleared, so listeners registered before
	 * onStop still get the state reset and receive updates again after a reconnect.
	 */
	private final List<MediaControllerCompat.Callback> mCallbackList =
			new ArrayList<>();

	private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback;
	private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback;
	/**
	 * Single controller callback registered on each new controller; it forwards events to every
	 * entry in mCallbackList.
	 */
	private final MediaControllerCallback mMediaControllerCallback;
	private static final String TAG = MediaBrowserHelper.class.getSimpleName();

	public MediaBrowserHelper(Context context,
							  Class<? extends MediaBrowserServiceCompat> mediaBrowserServiceClass) {
		this.mContext = context;
		this.mMediaBrowserServiceClass = mediaBrowserServiceClass;
		mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
		mMediaControllerCallback = new MediaControllerCallback();
		mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();
	}

	/**
	 * Runs the command on each listener in registration order, skipping null entries; a listener
	 * added twice is invoked twice.
	 */
	private void performOnAllCallbacks(CallbackCommand command) {
		for (MediaControllerCompat.Callback callback : mCallbackList) {
			if (callback != null)
				command.perform(callback);
		}
	}

	/**
	 * Tells every listener there is no playback state by passing null, which is how disconnection
	 * and session loss reach them.
	 */
	private void resetState()
	{
		performOnAllCallbacks(new CallbackCommand() {
			@Override
			public void perform(@NonNull MediaControllerCompat.Callback callback) {
				callback.onPlaybackStateChanged(null);
			}
		});
		Log.d(TAG, "resetState: ");
	}

	public void fastForward()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.fastForward();
	}

	/**
	 * Resolves the playing track by taking the media ID from the session metadata and looking it
	 * up in MusicLibrary; returns null when not connected or when the metadata or its description
	 * is missing.
	 */
	public Music getCurrentMusic()
	{
		if(mMediaController == null)
			return null;
		MediaMetadataCompat metadata = mMediaController.getMetadata();
		if(metadata == null)
			return null;
		final MediaDescriptionCompat description = metadata.getDescription();
		if(description == null)
			return null;
		final String mediaId = description.getMediaId();
		return MusicLibrary.getInstance().getMusic(mediaId);
	}

	/**
	 * Same lookup path as getCurrentMusic, but asks MusicLibrary for a MusicInfo and passes it the
	 * context.
	 */
	public MusicInfo getCurrentMusicInfo()
	{
		if(mMediaController == null)
			return null;
		MediaMetadataCompat metadata = mMediaController.getMetadata();
		if(metadata == null)
			return null;
		final MediaDescriptionCompat description = metadata.getDescription();
		if(description == null)
			return null;
		final String mediaId = description.getMediaId();
		return MusicLibrary.getInstance().getMusicInfo(mContext, mediaId);
	}

	/**
	 * Returns the position recorded in the last playback state the session reported, not
	 * extrapolated to the present; 0 when disconnected or when no state exists.
	 */
	public long getCurrentPosition()
	{
		if(mMediaController == null)
			return 0;
		PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
		if(playbackState == null)
			return 0;
		return playbackState.getPosition();
	}

	/**
	 * Unlike the public getters, fails fast with IllegalStateException when not connected, so
	 * callers of this method need a live connection.
	 */
	protected final MediaControllerCompat getMediaController() {
		if (mMediaController == null) {
			throw new IllegalStateException("MediaController is null!");
		}
		return mMediaController;
	}

	/**
	 * Returns the queued tracks that come after the currently playing one. For a queue A, B, C
	 * with B playing, items up to and including B are skipped and the result is C only. If the
	 * current media ID is not in the queue the result is empty; if the metadata or its media ID is
	 * missing, the whole queue is returned via getQueueMusicList instead.
	 */
	public List<Music> getNextQueueMusicList()
	{
		if(mMediaController == null)
			return new ArrayList<>();
		final List<android.support.v4.media.session.MediaSessionCompat.QueueItem> queue =
				mMediaController.getQueue();
		if(queue == null)
			return new ArrayList<>();
		List<Music> result = new ArrayList<>(queue.size());
		MediaMetadataCompat metadata = mMediaController.getMetadata();
		if(metadata == null || metadata.getDescription() == null)
			return getQueueMusicList();
		String mediaId = metadata.getDescription().getMediaId();
		if(mediaId == null)
			return getQueueMusicList();
		// Stays false until the current item is reached; the matching item itself is skipped by
		// the continue.
		boolean found = false;
		for(android.support.v4.media.session.MediaSessionCompat.QueueItem item : queue)
		{
			MediaDescriptionCompat description = item.getDescription();
			if(description == null) {
				LogExt.e(TAG, "getQueueMusicList null description.");
				continue;
			}
			if(found == false)
			{
				if(mediaId.equals(description.getMediaId()))
					found = true;
				continue;
			}
			// Items whose media ID is unknown to MusicLibrary are logged and left out, so the
			// result can be shorter than the rest of the queue.
			Music music = MusicLibrary.getInstance().getMusic(description.getMediaId());
			if(music != null)
				result.add(music);
			else
				LogExt.e(TAG, "getQueueMusicList null music. mediaID = " + description.getMediaId());
		}
		return result;
	}

	/**
	 * Maps every queue item to its Music by media ID, in queue order; items with no description or
	 * no matching Music are logged and dropped.
	 */
	public List<Music> getQueueMusicList()
	{
		if(mMediaController == null)
			return new ArrayList<>();
		final List<android.support.v4.media.session.MediaSessionCompat.QueueItem> queue =
				mMediaController.getQueue();
		if(queue == null)
			return new ArrayList<>();
		List<Music> result = new ArrayList<>(queue.size());
		for(android.support.v4.media.session.MediaSessionCompat.QueueItem item : queue)
		{
			MediaDescriptionCompat description = item.getDescription();
			if(description == null) {
				LogExt.e(TAG, "getQueueMusicList null description.");
				continue;
			}
			Music music = MusicLibrary.getInstance().getMusic(description.getMediaId());
			if(music != null)
				result.add(music);
			else
				LogExt.e(TAG, "getQueueMusicList null music. mediaID = " + description.getMediaId());
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when disconnected; every transport wrapper below relies on
	 * this to become a no-op.
	 */
	public MediaControllerCompat.TransportControls getTransportControls() {
		if(mMediaController == null) {
			Log.d(TAG, "getTransportControls: MediaController is null!");
			return null;
		}

		return mMediaController.getTransportControls();
	}

	/**
	 * Converts the session's volume to a percentage truncated toward zero; for example current 7
	 * of max 15 gives 7/15 × 100 = 46.67, returned as 46. Throws IllegalStateException when not
	 * connected.
	 */
	public int getVolume()
	{
		MediaControllerCompat.PlaybackInfo pInfo =
				getMediaController().getPlaybackInfo();
		return (int)((float)pInfo.getCurrentVolume()/pInfo.getMaxVolume() * 100);
	}

	/**
	 * Only adds the track to MusicLibrary; nothing is sent to the session.
	 */
	public void insertMusic(Music music)
	{
		MusicLibrary.getInstance().addMusic(music);
	}

	/**
	 * Adds each loaded item to the session queue in the order given, then asks the session to
	 * prepare; needs a connection, since getMediaController throws otherwise.
	 */
	protected void onChildrenLoaded(@NonNull String parentId,
							  @NonNull List<MediaBrowserCompat.MediaItem> children) {
		final MediaControllerCompat mediaController = getMediaController();

		// Queue up all media items.
		for (final MediaBrowserCompat.MediaItem mediaItem : children) {
			mediaController.addQueueItem(mediaItem.getDescription());
		}

		// Prepare playback after queuing.
		mediaController.getTransportControls().prepare();
	}

	/**
	 * Hook for subclasses, called after the controller exists and the current state has been
	 * pushed to listeners.
	 */
	protected void onConnected(
			@NonNull MediaControllerCompat mediaController) {}

	/**
	 * Hook for subclasses, called when the session is destroyed, after listeners received a null
	 * playback state.
	 */
	protected void onDisconnected() {}

	/**
	 * Creates and connects the browser only when none exists, so repeated calls while connected do
	 * nothing; after onStop it builds a new browser.
	 */
	public void onStart() {
		if(mMediaBrowser == null) {
			mMediaBrowser = new MediaBrowserCompat(mContext,
					new ComponentName(mContext, mMediaBrowserServiceClass),
					mMediaBrowserConnectionCallback, null);
			mMediaBrowser.connect();
		}
		Log.d(TAG, "onStart: Creating MediaBrowser, and connecting");
	}

	/**
	 * Unregisters the internal callback before dropping the controller so the old session stops
	 * delivering events, then disconnects and notifies listeners with a null state. Listeners stay
	 * registered.
	 */
	public void onStop() {
		if (mMediaController != null) {
			mMediaController.unregisterCallback(mMediaControllerCallback);
			mMediaController = null;
		}
		if (mMediaBrowser != null) {
			mMediaBrowser.disconnect();
			mMediaBrowser = null;
		}
		resetState();
		Log.d(TAG, "onStop: Releasing MediaController, Disconnecting from MediaBrowser");
	}

	public void pause()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.pause();
	}

	public void play()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.play();
	}

	public void playFromMediaId(String mediaId)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.playFromMediaId(mediaId, null);

	}

	/**
	 * Uses the track's URL as the media ID, so the service must identify tracks by URL; music must
	 * not be null.
	 */
	public void playFromMusic(Music music)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		final String mediaId = music.getUrl();
		controls.playFromMediaId(mediaId, null);
	}

	public void prepare()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.prepare();
	}

	/**
	 * Ignores null; otherwise appends the listener, keeping duplicates, and when already connected
	 * immediately replays the current metadata and then the playback state so the listener does
	 * not wait for the next change.
	 */
	public void registerCallback(MediaControllerCompat.Callback callback) {
		if (callback != null) {
			mCallbackList.add(callback);
			if (mMediaController != null) {
				MediaMetadataCompat metadata = mMediaController.getMetadata();
				if (metadata != null) {
					callback.onMetadataChanged(metadata);
				}
				PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
				if (playbackState != null) {
					callback.onPlaybackStateChanged(playbackState);
				}
			}
		}
	}

	/**
	 * Sends the custom action with an empty extras bundle; nothing is returned to the caller
	 * directly.
	 */
	public void requestMusicPlayInfo()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_REQUEST_MUSIC_PLAY_INFO", bundle);
	}

	public void rewind()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.rewind();
	}

	/**
	 * The settings travel as a Parcelable in the action's extras, which putParcelable requires
	 * NeEqualizerSettings to be.
	 */
	public void setEqualizer(@NonNull NeEqualizerSettings value)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putParcelable("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_EQUALIZER_VALUE", value);
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_EQUALIZER", bundle);
	}

	public void setEqualizerEnabled(boolean value)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putBoolean("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_EQUALIZER_ENABLED_VALUE", value);
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_EQUALIZER_ENABLED", bundle);
	}

	public void setFFTEnabled(boolean value)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putBoolean("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_FFT_ENABLED_VALUE", value);
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_FFT_ENABLED", bundle);
	}

	/**
	 * Updates the playlist in MusicLibrary only; no command is sent over the connection.
	 */
	public void setPlaylist(PlayContentEx content)
	{
		MusicLibrary.getInstance().updatePlaylist(mContext, content);
	}

	/**
	 * Passes the mode straight through to the session as a PlaybackStateCompat repeat mode.
	 */
	public void setRepeatMode(int repeatMode)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.setRepeatMode(repeatMode);
	}

	public void setShuffleMode(int shuffleMode)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.setShuffleMode(shuffleMode);
	}

	/**
	 * Sends the value unchanged; no range check or conversion to the percentage scale used by
	 * getVolume is done here.
	 */
	public void setVolume(int value)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putInt("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_VOLUME", value);
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_VOLUME", bundle);
	}

	public void skipToNext()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.skipToNext();
	}

	public void skipToPrevious()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.skipToPrevious();
	}

	public void stop()
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		controls.stop();
	}

	/**
	 * The whole list is sent as a single Serializable extra of the custom action.
	 */
	public void updateNextMusicList(ArrayList<Music> musicArrayList)
	{
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if(controls == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putSerializable("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_NEXT_MUSIC_LIST", musicArrayList);
		controls.sendCustomAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_NEXT_MUSIC_LIST", bundle);
	}

	/**
	 * Turns a completed browser connection into a controller. The internal callback is registered
	 * before the initial state is pushed, and the subclass hook runs last with the state already
	 * synced. Any failure is logged and rethrown as a RuntimeException.
	 */
	private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

		@Override
		public void onConnected() {
			try {
				mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
				mMediaController.registerCallback(mMediaControllerCallback);
				// Sync existing MediaSession state to the UI.
				mMediaControllerCallback.onMetadataChanged(
						mMediaController.getMetadata());
				mMediaControllerCallback.onPlaybackStateChanged(
						mMediaController.getPlaybackState());

				MediaBrowserHelper.this.onConnected(mMediaController);
			} catch (Exception e) {
				Log.d(TAG, String.format("onConnected: Problem: %s",
						e.toString()));
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Forwards loaded children to the outer onChildrenLoaded so subclasses can override that
	 * method instead.
	 */
	public class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback
	{
		@Override
		public void onChildrenLoaded(@NonNull String parentId,
									 @NonNull List<MediaBrowserCompat.MediaItem> children) {
			MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
		}
	}

	/**
	 * Relays the controller's events to every registered listener through performOnAllCallbacks.
	 */
	private class MediaControllerCallback extends MediaControllerCompat.Callback {

		@Override
		public void onPlaybackStateChanged(final PlaybackStateCompat state) {
			MediaBrowserHelper.this.performOnAllCallbacks(new CallbackCommand() {
				@Override
				public void perform(@NonNull MediaControllerCompat.Callback callback) {
					callback.onPlaybackStateChanged(state);
				}
			});
		}

		@Override
		public void onMetadataChanged(final MediaMetadataCompat metadata) {
			MediaBrowserHelper.this.performOnAllCallbacks(new CallbackCommand() {
				@Override
				public void perform(@NonNull MediaControllerCompat.Callback callback) {
					callback.onMetadataChanged(metadata);
				}
			});
		}

		/**
		 * Listeners receive a null playback state, then the onDisconnected hook runs; the
		 * controller field itself is left set.
		 */
		@Override
		public void onSessionDestroyed() {
			MediaBrowserHelper.this.resetState();
			onPlaybackStateChanged(null);
			MediaBrowserHelper.this.onDisconnected();
		}

		@Override
		public void onExtrasChanged(final Bundle extras)
		{
			MediaBrowserHelper.this.performOnAllCallbacks(new CallbackCommand() {
				@Override
				public void perform(@NonNull MediaControllerCompat.Callback callback) {
					callback.onExtrasChanged(extras);
				}
			});
		}
	}

	/**
	 * One action applied to a listener, letting performOnAllCallbacks share its null-skipping loop
	 * across event types.
	 */
	private interface CallbackCommand
	{
		void perform(@NonNull MediaControllerCompat.Callback callback);
	}
}
