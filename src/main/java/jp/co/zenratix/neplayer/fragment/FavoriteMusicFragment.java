/*
 * Shows favourite songs from the current storage, with artist data and no section callback. A
 * tapped row either toggles the song's check state or starts playback. The choice depends on the
 * host activity: onAttach keeps it as the check callback only if it implements
 * OnSongListCheckedCallback, and that callback's check mode decides. Playback-state and metadata
 * changes from the inherited media hooks invalidate the adapter so the rows redraw.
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
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

public class FavoriteMusicFragment extends SelectMusicBaseFragment implements OnCreateLoaderCallback<Music> {
	public static final String TAG = FavoriteMusicFragment.class.getName();

	public static FavoriteMusicFragment newInstance()
	{
		FavoriteMusicFragment fragment = new FavoriteMusicFragment();
		fragment.setArguments(createBundle());
		return fragment;
	}
	
	public static Bundle createBundle()
	{
		Bundle args = new Bundle();
		
		return args;
	}
	
	/**
	 * Null when the host activity does not implement the interface or after onDetach; its one use
	 * in onListItemClick checks for null first.
	 */
	private OnSongListCheckedCallback mOnSongListCheckedCallback = null;
	
	public FavoriteMusicFragment()
	{
	}
	
	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		// Uses the same storage conversion and -1 argument as the query rebuilt for playback in
		// onListItemClick, so the list and the playback request describe the same result set.
		return MusicList.createFavoriteMusicCursorLoaderWithArtist(getActivity(), type, -1);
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
		changeTitle(getString(R.string.IDS_TABTITLE_FAVORITE));
		// The cast requires the application class to be NePlayerApplication; one title string
		// serves both the visible title and the screen-view report.
		final NePlayerApplication app =
				(NePlayerApplication) getActivity().getApplication();
		app.sendScreenView(getActivity(), getString(R.string.IDS_TABTITLE_FAVORITE));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnSongListCheckedCallback) {
			// Only an activity that implements the interface is kept; otherwise the field stays
			// null and taps always play.
			mOnSongListCheckedCallback = (OnSongListCheckedCallback)activity;
		}
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setOnCreateLoaderCallback(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_favorite, container, false);
		return root;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no reference to the detached activity remains; until the next attach, taps
		// fall back to playback.
		mOnSongListCheckedCallback = null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Music item = (Music)getCursorAdapter().getDataAtPosition(position);
		// A nonzero check mode turns taps into toggles: the row's current check state is read from
		// the adapter and the inverse is passed to the inherited setChecked.
		if (mOnSongListCheckedCallback != null && mOnSongListCheckedCallback.getCheckMode() != 0) {
			MusicAdapter ca = (MusicAdapter)getCursorAdapter();
			boolean check = ca.isChecked(position);
			setChecked(item, check == false);
		} else {
			// Playback receives the tapped position, the row count, the item, the same favourite
			// query that createLoader builds, and the adapter's position list. It also gets a
			// fresh result mapper, cast to MusicLoaderResultBase, so MusicLoaderResult has to be
			// that type or the cast throws.
			PlayContentEx pc = new PlayContentEx(position, 
					getCursorAdapter().getCount(), 
					item, 
					MusicList.createQueryFavoriteMusicWithArtist(
							StorageType.convMediaStoreStorageType(getCurrentStorageType()),
							-1), 
					(MusicLoaderResultBase)createLoaderResult(),
					getCursorAdapter().getPositionList());
			selectMusic(pc);
		}
	}
	
	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		super.onMetadataChanged(metadata);
		// The cursor is not reloaded; invalidating the adapter only makes the list redraw its rows
		// after a track change.
		getCursorAdapter().notifyDataSetInvalidated();
	}	
			
	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		// Same redraw as for metadata, so rows reflect the new playback state.
		getCursorAdapter().notifyDataSetInvalidated();
	}
	
	/**
	 * The layout's empty view must be a TextView; a missing or differently typed empty view makes
	 * this throw.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView)getListView().getEmptyView()).setText(text);
	}	
}
