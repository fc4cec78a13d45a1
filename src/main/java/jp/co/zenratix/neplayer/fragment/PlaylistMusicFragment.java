/*
 * Shows the songs of one playlist, chosen by the playlist id `mId`, and starts playback from them.
 * `newInstance` stores the id, title and `Playlist` in the arguments, and `onCreate` reads them
 * back. The base class then builds the list through `createLoader` and `createLoaderResult`, and
 * the list reloads on every `onResume`. The shuffle and play buttons and row taps each build a
 * `PlayContentEx` and pass it to `selectMusic`. The edit button opens a chain of dialogs. Each
 * dialog returns to `onResultDialogFragment`, which tells them apart by their target request code.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import java.util.Collections;
import java.util.List;

import jp.co.zenratix.neplayer.FileSelectPlaylistActivity;
import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListPlaylistMenuListener;
import jp.co.zenratix.neplayer.fragment.dialog.DeletePlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.EditPlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PlaylistSongDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

public class PlaylistMusicFragment extends SelectMusicBaseFragment
							implements OnCreateLoaderCallback<Music> {
	public final static String TAG = PlaylistMusicFragment.class.getName();

	/**
	 * Request codes for the dialogs shown from this fragment. `onResultDialogFragment` compares
	 * `getTargetRequestCode()` against them to decide which result arrived.
	 */
	private final static  int REQUEST_MENU_PLAYLIST_ALL  = 110;
	private final static  int REQUEST_MENU_PLAYLIST_UPDATE_FINISH  = 111;
	private final static  int REQUEST_MENU_PLAYLIST_UPDATE_FINISH_RENAME  = 112;
	protected final static  int REQUEST_DELETE_COMPLETE  = 1104;
	
	/**
	 * Playlist id that drives every query here. It becomes 1 when the arguments lack the key, and
	 * stays 0 when there are no arguments at all.
	 */
	private int mId;
	/**
	 * Title shown through `changeTitle`. It is replaced by a fresh lookup after a successful
	 * rename.
	 */
	private String mPlaylist = "";
	private Playlist mPlaylistItem;
	private ImageButton buttonShuffle;
	private ImageButton buttonPlay;
	private Button buttonEdit;

	/**
	 * Set only when the host activity implements the interface, and cleared in `onDetach`, so
	 * every use checks for null first.
	 */
	private OnSongListPlaylistMenuListener mOnSongListPlaylistMenuListener = null;

	/**
	 * Builds arguments with no keys. With these, `onCreate` gives `mId` the value 1 and
	 * `mPlaylist` the value null.
	 */
	public static Bundle createBundle() {
		Bundle arg = new Bundle();
		return arg;
	}

	/**
	 * The keys written here must match the ones `onCreate` reads back.
	 */
	public static Bundle createBundle(int id, String title, Playlist item) {
		Bundle arg = new Bundle();

		arg.putInt("mId", id);
		arg.putString("mPlaylist", title);
		arg.putSerializable("mPlaylistItem", item);

		return arg;
	}

	public static PlaylistMusicFragment newInstance(int id, String title, Playlist item) {
		PlaylistMusicFragment fragment = new PlaylistMusicFragment();
		Bundle args = createBundle(id, title, item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String storageGroupType() {
		return "NONE";
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		// The loader's rows are selected by four values together: the converted storage type, the
		// playlist device info, the storage path and `mId`. The shuffle and play paths repeat the
		// same four values.
		int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		String deviceInfoName = getCurrentPlaylistDeviceInfo();

		return MusicList.createMusicCursorLoaderWithPlaylistId(getActivity(), type, deviceInfoName,
											 getCurrentStoragePath(), mId);
	}

	@Override
	public ILoaderResult<Music> createLoaderResult() {
		return new MusicList.MusicLoaderResult(getResources());
	}

	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the title here, once the arguments read in `onCreate` are available.
		changeTitle(mPlaylist);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The listener is optional. Without it, the append and sort menu choices do nothing.
		if (activity instanceof OnSongListPlaylistMenuListener) {
			mOnSongListPlaylistMenuListener = (OnSongListPlaylistMenuListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this fragment so the base class obtains its loader and loader result from
		// `createLoader` and `createLoaderResult` here.
		setOnCreateLoaderCallback(this);
		setPlaylistMusic(true);

		if (getArguments() != null) {
			mId = getArguments().getInt("mId", 1);
			mPlaylist = getArguments().getString("mPlaylist");
			mPlaylistItem = (Playlist) getArguments().getSerializable("mPlaylistItem");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_playlist_music, container, false);

		ViewGroup layoutEdit = (ViewGroup) rootView.findViewById(R.id.layoutEdit);
		buttonShuffle = (ImageButton) rootView.findViewById(R.id.buttonShuffle);
		buttonPlay = (ImageButton) rootView.findViewById(R.id.buttonPlay);
		buttonEdit = (Button) rootView.findViewById(R.id.buttonEdit);

		buttonShuffle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returns at once when the displayed list is empty, so no query runs.
				if (getCursorAdapter().getCount() == 0) {
					return ;
				}

				int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
				String deviceInfoName = getCurrentPlaylistDeviceInfo();

				// Unlike the play button, shuffle loads the whole playlist as objects, shuffles
				// them in place, and starts at the new first entry. For example, songs A, B, C
				// might become C, A, B, so playback starts at C and follows that order.
				List<Music> list = MusicList.createMusicListWithPlaylistId(v.getContext(), type,
										   deviceInfoName,
										   getCurrentStoragePath(), mId);
				Collections.shuffle(list);

				PlayContentEx content = new PlayContentEx(list, list.get(0));
				selectMusic(content);
			}
		});

		buttonPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (getCursorAdapter().getCount() == 0) {
					return ;
				}

				int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
				String deviceInfoName = getCurrentPlaylistDeviceInfo();
				Music music = (Music) getCursorAdapter().getDataAtPosition(0);
				// Starts at index 0 of the current row count. It passes the playlist query and a
				// loader result instead of a built list, so the queue is read from the same query
				// the list uses.
				PlayContentEx content = new PlayContentEx(0, getCursorAdapter().getCount(),
													music,
													MusicList.createQueryMusicWithPlaylistId(type,
															deviceInfoName,
															 getCurrentStoragePath(), mId),
													(MusicLoaderResultBase)createLoaderResult(), null);
				selectMusic(content);
			}
		});
		buttonEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PlaylistDialogFragment.newInstance(mPlaylistItem)
					.showDialogIfNeeds(getFragmentManager(), PlaylistMusicFragment.this, REQUEST_MENU_PLAYLIST_ALL);
			}
		});
		// In check mode the shuffle, play and edit bar is hidden and rows only toggle their check
		// state.
		if (isCheckMode()) {
			layoutEdit.setVisibility(View.GONE);
		} else {
			layoutEdit.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnSongListPlaylistMenuListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Music music = (Music) getCursorAdapter().getDataAtPosition(position);

		if (isCheckMode()) {
			// Flips the check state of the tapped row rather than starting playback.
			setChecked(music, !((MusicAdapter)getCursorAdapter()).isChecked(position));
		} else {
			int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
			String deviceInfoName = getCurrentPlaylistDeviceInfo();

			// Same as the play button but starting at the tapped row. Tapping the third row passes
			// index 2 together with the total row count.
			PlayContentEx content = new PlayContentEx(position, getCursorAdapter().getCount(),
												music,
												MusicList.createQueryMusicWithPlaylistId(type,
														deviceInfoName,
														 getCurrentStoragePath(), mId),
												(MusicLoaderResultBase)createLoaderResult(), null);
			selectMusic(content);
		}
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);

		// Only shuffle is disabled when the list is empty. Play stays enabled but returns early
		// through its own count check.
		buttonShuffle.setEnabled(getCursorAdapter().getCount() > 0);
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		super.onMetadataChanged(metadata);
		// Invalidates the adapter so the rows are redrawn when the current track or playback state
		// changes.
		getCursorAdapter().notifyDataSetInvalidated();
	}
	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		getCursorAdapter().notifyDataSetInvalidated();
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment fragment, String tag,
			Bundle args, int resultCode, Object resultObject) {
		int request = fragment.getTargetRequestCode();
		// `REQUEST_MENU_PLAYLIST` is the per-song menu and is not declared here. Choice 1 opens a
		// delete dialog for that song within playlist `mId`. Choice 2 opens sharing under request
		// code 101, whose result matches no branch here and so goes to the base class.
		if (request == REQUEST_MENU_PLAYLIST) {
			if (resultCode != CustomDialogFragment.OK) {
				return ;
			}
			PlaylistSongDialogFragment.PlaylistSongDialogResult result = (PlaylistSongDialogFragment.PlaylistSongDialogResult)resultObject;
			if (result.getSelectedMenu() == 1) {
				DeletePlaylistDialogFragment.newInstance(mId, result.getMusic(),
						getCurrentStoragePath()).showDialogIfNeeds(getFragmentManager(), this, REQUEST_DELETE_COMPLETE);
			} else if (result.getSelectedMenu() == 2) {
				ShareDialogFragment.newInstance(result.getMusic()).showDialogIfNeeds(getFragmentManager(), this, 101);
			}
		} else if (request == REQUEST_MENU_PLAYLIST_ALL) {
			// Playlist-wide menu opened by the edit button. Choices 2 and 3 hand off to the
			// activity, 1 renames, 4 deletes the whole playlist, and 5 opens the export screen.
			if (resultCode == CustomDialogFragment.OK) {
				PlaylistDialogFragment.DialogResult result = (PlaylistDialogFragment.DialogResult)resultObject;
				if (result.getSelectedMenu() == 2) {
					if (mOnSongListPlaylistMenuListener != null) {
						mOnSongListPlaylistMenuListener.appendPlayList(this, result.getPlaylist());
					}
				} else if (result.getSelectedMenu() == 3) {
					if (mOnSongListPlaylistMenuListener != null) {
						mOnSongListPlaylistMenuListener.sortPlayList(this, result.getPlaylist());
					}
				} else if (result.getSelectedMenu() == 1) {
					EditPlaylistDialogFragment.newInstance(result.getPlaylist(),
							getCurrentPlaylistDeviceInfo())
							.showDialogIfNeeds(getFragmentManager(), this, REQUEST_MENU_PLAYLIST_UPDATE_FINISH_RENAME);
				} else if (result.getSelectedMenu() == 4) {
					//プレイリスト削除
					DeletePlaylistDialogFragment.newInstance((int) result.getPlaylist().getID())
								.showDialogIfNeeds(getFragmentManager(), this, REQUEST_MENU_PLAYLIST_UPDATE_FINISH);
				} else if (result.getSelectedMenu() == 5) {
					//プレイリストエクスポート
					Intent intent = new Intent(getActivity(), FileSelectPlaylistActivity.class);
					// The export screen receives a mode of 0, the current storage type and the
					// playlist id to export.
					intent.putExtra("PARAM_MODE", 0);
					intent.putExtra("PARAM_STORAGE_TYPE", getCurrentStorageType());
					intent.putExtra("PARAM_EXPORT_ID", result.getPlaylist().getID());
					startActivity(intent);
				}
			}
		} else if (request == REQUEST_MENU_PLAYLIST_UPDATE_FINISH) {
			if (resultCode == CustomDialogFragment.OK) {
				// Reloads the list once the playlist deletion succeeds.
				refresh();
			}
		} else if (request == REQUEST_MENU_PLAYLIST_UPDATE_FINISH_RENAME) {
			if (resultCode == CustomDialogFragment.OK) {
				// The rename dialog's result object is not read. The new name is fetched again by
				// `mId` and shown as the title.
				mPlaylist = PlaylistHelper.getPlaylistName(getActivity(), mId);
				changeTitle(mPlaylist);
			}
		} else if (request == REQUEST_DELETE_COMPLETE) {
			// Reloads after the song-delete dialog whatever its result code.
			refresh();
		} else {
			// Any other request code goes to the base class, including the share request 101.
			super.onResultDialogFragment(fragment, tag, args, resultCode, resultObject);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so changes made on other screens appear when returning.
		refresh();
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Casts the list's empty view to `TextView`, so the layout's empty view must be a
		// `TextView`.
		TextView tv = (TextView)getListView().getEmptyView();
		tv.setText(text);
	}
}
