/*
 * Base for song lists that show Music rows with a menu for each song, an optional check mode and a
 * link to the playback service. The adapter depends on the host's check callback: no callback or
 * check mode 0 gives a plain list, and any other mode turns on selection backed by the host's
 * picker list. A long press or the row's menu button opens a song dialog, or a playlist song
 * dialog when flagged. The dialog's result returns through onResultDialogFragment, keyed by
 * request code, and goes to the host's menu listener or to a follow-up share or delete dialog. The
 * media browser helper is created in onCreate, started in onStart and stopped in onStop, and
 * relays playback state and metadata to overridable hooks.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListMusicMenuListener;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PlaylistSongDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.SongDialogFragment;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer.util.Music;

public abstract class SelectMusicBaseFragment extends SectionLoaderSongListBaseFragment<Music> implements OnCreateLoaderCallback<Music>, CustomDialogFragment.CallbackEvent {
	public static final String TAG = SelectMusicBaseFragment.class.getName();
	
	// 固有のコード
	private static final int REQUEST_MENU_SONG = 100;
	protected static final int REQUEST_SHARE = 101;
	protected static final int REQUEST_MENU_PLAYLIST = 102;
	protected static final int REQUEST_DELETE = 103;

	private OnSongListCheckedCallback mOnSongListCheckedCallback = null;
	private OnSongListMusicMenuListener mOnSongListMusicMenuListener = null;
	
	/**
	 * When set through setPlaylistMusic, showMenu opens the playlist song dialog instead of the
	 * song dialog.
	 */
	private boolean mIsPlaylistMusic = false;
	
	private Intent mServiceIntent;
	private MediaBrowserHelper mMediaBrowserHelper;
	
	public static Bundle createBundle() {
		Bundle bundle = new Bundle();
		
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOnCreateLoaderCallback(this);
		
		// Created here so it exists before onStart; the callback sends playback updates to this
		// fragment's hooks.
		mMediaBrowserHelper = new MediaBrowserConnection(getContext());
		mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
	}
	
	/**
	 * Final, so subclasses change the adapter by overriding createMusicAdapter instead.
	 */
	@Override
	public final BaseSectionCursorAdapter<Music> createAdapter() {
		return createMusicAdapter();
	}
	
	/**
	 * With selection on, the adapter shares the host's picker list, so checked songs are held by
	 * the activity and not by the adapter.
	 */
	public BaseSectionCursorAdapter<Music> createMusicAdapter() {
		MusicAdapter mAdapter = new MusicAdapter(getActivity(), null, true);
		if (mOnSongListCheckedCallback == null || mOnSongListCheckedCallback.getCheckMode() == 0) {
			mAdapter.setMusicPickerList(null);
			mAdapter.setSelectionMode(false);
		} else {
			mAdapter.setMusicPickerList(mOnSongListCheckedCallback.getMusicPickerList());
			mAdapter.setSelectionMode(true);
		}
		// The row's menu button opens the same menu as a long press.
		mAdapter.setOnMenuClickListener(new MusicAdapter.OnMenuClickListener() {
			@Override
			public void onEditClick(MusicAdapter adapter, Music data) {
				showMenu(data);
			}
		});

		return mAdapter;
	}

	protected MediaBrowserHelper getMediaBrowserHelper() {
		return mMediaBrowserHelper;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Each interface is optional; a field left null makes the matching actions do nothing.
		if (activity instanceof OnSongListCheckedCallback) {
			mOnSongListCheckedCallback = (OnSongListCheckedCallback) activity;
		}
		
		if (activity instanceof OnSongListMusicMenuListener) {
			mOnSongListMusicMenuListener = (OnSongListMusicMenuListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		mOnSongListMusicMenuListener = null;
		mOnSongListCheckedCallback = null;
	}
	
	protected void shareMusic(Music music) {}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The long-press listener goes on the list view that has the standard android.R.id.list
		// id.
		ListView mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnItemLongClickListener(mOnLongClickListener);
	}

	/**
	 * Closes the delete progress dialog, found by its tag, if it is showing.
	 */
	@Override
	public final void onEndedTask() {
		// プロセスダイアログの表示をやめる
		DeleteDataDialogFragment f = (DeleteDataDialogFragment) getFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
		if (f != null) {
			f.close();
		}
	}

	/**
	 * Forwards the progress index to the delete dialog if it is showing.
	 */
	public final void onUpdateProgressValue(int index) {
		// プロセスダイアログの値を更新する
		DeleteDataDialogFragment f = (DeleteDataDialogFragment) getFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
		if (f != null) {
			f.updateProgressValue(index);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The helper connects here and disconnects in onStop, so playback callbacks arrive only
		// while the fragment is started.
		mMediaBrowserHelper.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		mMediaBrowserHelper.onStop();
	}

	/**
	 * Empty by default; subclasses override it to react to playback changes sent on by
	 * MediaBrowserListener.
	 */
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
	}

	protected void onMetadataChanged(MediaMetadataCompat metadata) {
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment f, String tag, Bundle bundle, int button, Object value) {
		// Results are told apart by the dialog's target request code, and only the OK button leads
		// to any action.
		switch (f.getTargetRequestCode()) {
		case REQUEST_MENU_SONG:
			if (button == CustomDialogFragment.OK) {
				SongDialogFragment.SongDialogResult result = (SongDialogFragment.SongDialogResult) value;
				
				// Menu numbers: 1 adds to a playlist, 2 moves, 3 copies, 4 opens the delete
				// confirmation, 5 opens the share dialog, 6 changes the favorite, and 7 passes the
				// song to the helper's insertMusic.
				if (result.getSelectedMenu() == 1) {
					if (mOnSongListMusicMenuListener != null) {
						mOnSongListMusicMenuListener.addPlayList(f, result.getMusic());
					}
				}  else if (result.getSelectedMenu() == 4) {
					// The delete and share dialogs target this fragment, so their results return
					// here under REQUEST_DELETE and REQUEST_SHARE.
					DeleteDataDialogFragment.newInstance(result.getMusic()).showDialogIfNeeds(getFragmentManager(), this, REQUEST_DELETE);
				}  else if (result.getSelectedMenu() == 5) {
					ShareDialogFragment.newInstance(result.getMusic()).showDialogIfNeeds(getFragmentManager(), this, REQUEST_SHARE);
				}  else if (result.getSelectedMenu() == 2) {
					if (mOnSongListMusicMenuListener != null) {
						mOnSongListMusicMenuListener.moveMusic(this, result.getMusic());
					}
				}  else if (result.getSelectedMenu() == 3) {
					if (mOnSongListMusicMenuListener != null) {
						mOnSongListMusicMenuListener.copyMusic(this, result.getMusic());
					}
				}  else if (result.getSelectedMenu() == 6) {
					if (mOnSongListMusicMenuListener != null) {
						mOnSongListMusicMenuListener.changeFavoriteMusic(f, result.getMusic());
					}
				}  else if (result.getSelectedMenu() == 7) {
					mMediaBrowserHelper.insertMusic(result.getMusic());
				}
			}
			break;
		case REQUEST_SHARE:
			if (button == CustomDialogFragment.OK) {
				ShareDialogFragment.ShareDialogResult result = (ShareDialogFragment.ShareDialogResult) value;
				if (mOnSongListMusicMenuListener != null) {
					mOnSongListMusicMenuListener.shareMusic(f, result.getMusic(), result.getResolveInfo());
				}
			}
			break;
		case REQUEST_DELETE:
			if (button == CustomDialogFragment.OK) {
				// Only the first song in the delete params, index 0, is passed on.
				DeleteDataDialogFragment.DeleteParams params = (DeleteDataDialogFragment.DeleteParams) value;
				if (mOnSongListMusicMenuListener != null) {
					mOnSongListMusicMenuListener.deleteMusic(this, params.getMusic(0));
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds the helper to MusicService3; onConnected does nothing more.
	 */
	private class MediaBrowserConnection extends MediaBrowserHelper {
		private MediaBrowserConnection(Context context) {
			super(context, MusicService3.class);
		}

		@Override
		protected void onConnected(MediaControllerCompat mediaController) {
		}
	}

	/**
	 * Sends controller callbacks on to the fragment's overridable hooks.
	 */
	private class MediaBrowserListener extends MediaControllerCompat.Callback {
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
			SelectMusicBaseFragment.this.onPlaybackStateChanged(playbackState);
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
			SelectMusicBaseFragment.this.onMetadataChanged(mediaMetadata);
		}
	}

	public void setPlaylistMusic(boolean playlistMusic) {
		mIsPlaylistMusic = playlistMusic;
	}

	/**
	 * Looks up the Music at the pressed position and returns showMenu's result, so a long press is
	 * consumed only when a menu listener exists.
	 */
	private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			MusicAdapter adapter = (MusicAdapter) parent.getAdapter();
			Music data = adapter.getDataAtPosition(position);

			return showMenu(data);
		}
	};

	private boolean showMenu(Music data) {
		if (mOnSongListMusicMenuListener == null) {
			return false;
		}
		
		if (mIsPlaylistMusic) {
			PlaylistSongDialogFragment
					.newInstance(data)
					.showDialogIfNeeds(getFragmentManager(), this, REQUEST_MENU_PLAYLIST);
		} else {
			// The song dialog is told playback is active whenever the helper reports a current
			// song.
			boolean isPlaying = mMediaBrowserHelper.getCurrentMusic() != null ? true: false;
			SongDialogFragment
					.newInstance(data, getCurrentStorageType(), getStorageInfo(), isPlaying)
					.showDialogIfNeeds(getFragmentManager(), this, REQUEST_MENU_SONG);
		}
		return true;
	}

	/**
	 * True only when a check callback exists and its mode is not 0.
	 */
	public boolean isCheckMode() {
		if (mOnSongListCheckedCallback == null) {
			return false;
		}
		if (mOnSongListCheckedCallback.getCheckMode() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Needs a host that implements OnSongListCheckedCallback, because the field is used without a
	 * null check. Checking adds the item to the picker list, unchecking removes it, and the host
	 * is told about the item's new state at the end.
	 */
	public void setChecked(Music item, boolean checked) {
		if (checked) {
			// Mode 2 allows one checked song: the list is emptied, the new item is added, and each
			// song that was removed is reported as unchecked before the new one is reported as
			// checked.
			if (mOnSongListCheckedCallback.getCheckMode() == 2) {
				List<Music> list = mOnSongListCheckedCallback.getMusicPickerList().removeAll();
				mOnSongListCheckedCallback.getMusicPickerList().addFile(item);
				for (Music music: list) {
					mOnSongListCheckedCallback.onCheckedChangedMusic(music, false);
				}
			} else {
				mOnSongListCheckedCallback.getMusicPickerList().addFile(item);
			}
		} else {
			mOnSongListCheckedCallback.getMusicPickerList().removeFile(item);
		}

		mOnSongListCheckedCallback.onCheckedChangedMusic(item, checked);
		
		// チェックON/OFFは位置の変更が必要ないので即時で更新
		getCursorAdapter().notifyDataSetChanged();
	}
}
