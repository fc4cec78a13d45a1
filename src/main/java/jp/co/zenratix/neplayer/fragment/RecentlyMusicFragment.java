/*
 * Lists the tracks of one playlist on the current storage, and a tap either toggles a check or
 * starts playback. onCreate registers the fragment as its own loader callback, so createLoader,
 * createLoaderResult and createSectionCallback supply the cursor, the row mapping and the kana
 * section headers. A tap outside check mode builds a PlayContentEx from a query with the same
 * arguments as createLoader, so playback covers the set the list shows. Metadata and
 * playback-state changes invalidate the adapter, and playlist-menu dialog results open a delete or
 * share dialog.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.dialog.DeletePlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PlaylistSongDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.query2.QueryParameter;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

public class RecentlyMusicFragment extends SelectMusicBaseFragment implements OnCreateLoaderCallback<Music> {
	public static final String TAG = RecentlyMusicFragment.class.getName();

	/**
	 * Playlist id used by the loader, the playback query and the delete dialog. No method here
	 * assigns it, so it keeps the value 1.
	 */
	private int mId = 1;

	//	NOTE:Empty constructor is required for fragment subclasses.
	public RecentlyMusicFragment() {
	}

	public static RecentlyMusicFragment newInstance() {
		return new RecentlyMusicFragment();
	}

	/**
	 * Returns an empty Bundle for callers that pass no arguments.
	 */
	public static Bundle createBundle() {
		Bundle bundle = new Bundle();

		return bundle;
	}

	/**
	 * The keys "mId" and "mPlaylist" are the field names as strings, so a reader of this Bundle
	 * must use the same spellings.
	 */
	public static Bundle createBundle(int id, String playlist) {
		Bundle bundle = new Bundle();
		bundle.putInt("mId", id);
		bundle.putString("mPlaylist", playlist);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hands this fragment to the base class as the OnCreateLoaderCallback, which provides the
		// loader, result mapping and section callback below.
		setOnCreateLoaderCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_recently, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the recently-added tab title both for the on-screen title and for the screen-view
		// report on the next line.
		changeTitle(getString(R.string.IDS_TABTITLE_RECENTLY_ADDED));

		// 画面表示を送信
		((NePlayerApplication) getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.IDS_TABTITLE_RECENTLY_ADDED));

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Reads the row once so that both branches act on the same Music item.
		Music music = getCursorAdapter().getDataAtPosition(position);
		if (isCheckMode()) {
			// Inverts the adapter's current checked flag for this position. The cast requires the
			// adapter to be a MusicAdapter, otherwise it throws ClassCastException.
			setChecked(music, !((MusicAdapter) getCursorAdapter()).isChecked(position));
		} else {
			// Uses the same storage-type conversion as createLoader, so the playback query selects
			// the same tracks as the visible list.
			final int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
			final String playlistDeviceInfo = getCurrentPlaylistDeviceInfo();
			// Takes the same storage type, device info, storage path and mId that createLoader
			// passes, so index position in the query matches the tapped row.
			QueryParameter queryParam = MusicList.createQueryMusicWithPlaylistId(storageType, playlistDeviceInfo, getCurrentStoragePath(), mId);

			// Position is the start index and getCount() the list length; for example, a tap on
			// the third of 40 rows passes 2 and 40. Null fills the slot where SearchDetailFragment
			// passes the adapter's position list.
			PlayContentEx playContent = new PlayContentEx(position, getCursorAdapter().getCount(), music, queryParam,
					(MusicLoaderResultBase) createLoaderResult(), null);
			selectMusic(playContent);
		}
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		String videoId = getCurrentPlaylistDeviceInfo();
		// videoId holds the value of getCurrentPlaylistDeviceInfo, not a video identifier.
		return MusicList.createMusicCursorLoaderWithPlaylistId(getActivity(), storageType, videoId, getCurrentStoragePath(), mId);
	}

	@Override
	public ILoaderResult<Music> createLoaderResult() {
		// Returns a new instance on each call. onListItemClick casts it to MusicLoaderResultBase,
		// so any replacement must extend that type.
		return new MusicList.MusicLoaderResult(getResources());
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		super.onMetadataChanged(metadata);
		// Forces every row to rebind when the current track's metadata changes.
		getCursorAdapter().notifyDataSetInvalidated();
	}

	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		// Rebinds the rows again on each playback-state change.
		getCursorAdapter().notifyDataSetInvalidated();
	}

	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		// Groups rows under kana section headers keyed by the music loader's section column.
		return new KanaSectionCallback() {

			@Override
			public String getSectionColumn() {
				return MusicList.MusicLoaderResult.getSectionColumn();
			}
		};
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle args, int which, Object result) {
		// Only results of the playlist menu request are handled here; any other request code goes
		// to the base class.
		if (fragment.getTargetRequestCode() == REQUEST_MENU_PLAYLIST) {
			// Cancel or any other button leaves without acting.
			if (which != CustomDialogFragment.OK) {
				return;
			}
			/* 選択されたメニューに応じて処理する */
			PlaylistSongDialogFragment.PlaylistSongDialogResult playlistSongDialogResult = (PlaylistSongDialogFragment.PlaylistSongDialogResult) result;
			// Menu 1 opens the delete dialog for playlist mId and menu 2 opens the share dialog
			// with request code 101. Any other value does nothing.
			if (playlistSongDialogResult.getSelectedMenu() == 1) {
				DeletePlaylistDialogFragment.newInstance(mId, playlistSongDialogResult.getMusic(), getCurrentStoragePath()).showDialogIfNeeds(getFragmentManager());
			} else if (playlistSongDialogResult.getSelectedMenu() == 2) {
				ShareDialogFragment.newInstance(playlistSongDialogResult.getMusic()).showDialogIfNeeds(getFragmentManager(), this, 101);
			}
		} else {
			super.onResultDialogFragment(fragment, tag, args, which, result);
		}
	}

	/**
	 * Casts the list's empty view to TextView, so the layout must provide a TextView empty view; a
	 * missing one makes this throw NullPointerException.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView) getListView().getEmptyView()).setText(text);
	}

}
