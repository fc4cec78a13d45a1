/*
 * Lists every song on the current storage, grouped into kana sections, by giving
 * SelectMusicBaseFragment its loader, result parser and section column. onCreate registers this
 * fragment as that loader callback. A tap either toggles the row's check, when the host reports a
 * nonzero check mode, or calls selectMusic with a PlayContentEx. That object holds the tapped
 * position and song, the row count, a query that rebuilds the same list, and the adapter's
 * position list. Metadata and playback state changes invalidate the adapter so its rows redraw.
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
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 楽曲リストを表示するFragment.
 * <p>楽曲リストを表示する.</p>
 */
public class MusicFragment extends SelectMusicBaseFragment
		implements OnCreateLoaderCallback<Music> {

	/** TAG for log */
	public static final String TAG = MusicFragment.class.getName();

	private OnSongListCheckedCallback mOnSongListCheckedCallback = null;

	/**
	 * create bundle
	 */
	public static Bundle createBundle() {
		// No arguments are needed; the list depends only on the current storage type.
		Bundle bundle = new Bundle();

		return bundle;
	}

	public static MusicFragment newInstance() {
		MusicFragment instance = new MusicFragment();
		instance.setArguments(createBundle());
		
		return instance;
	}

	public MusicFragment() {
	}
	
	@Override
	public ILoaderResult<Music> createLoaderResult() {
		// A new result object is made on each call; onListItemClick also passes one into
		// PlayContentEx.
		return new MusicList.MusicLoaderResult(getResources());
	}
	
	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		return new KanaSectionCallback() {
			@Override
			public String getSectionColumn() {
				// Sections are built from the column that MusicList's loader result reports.
				return MusicList.MusicLoaderResult.getSectionColumn();
			}
		};
	}
	
	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		// The storage type and artist value here match the query built in onListItemClick, so
		// playback covers the same list the user sees.
		Loader<Cursor> loader = 
				MusicList.createMusicCursorLoaderWithArtist(getActivity(),
						StorageType.convMediaStoreStorageType(getCurrentStorageType()),
						-1L); // 全て
		
		return loader;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.title_activity_music));

		// Google Analytics
		NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
		application.sendScreenView(getActivity(), getString(R.string.title_activity_music));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof OnSongListCheckedCallback) {
			mOnSongListCheckedCallback = (OnSongListCheckedCallback)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment as the base class's loader callback.
		setOnCreateLoaderCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_music, container, false);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mOnSongListCheckedCallback = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// 項目をクリックしたときに表示するもの
		Music music = (Music) getCursorAdapter().getDataAtPosition(position);
		// A nonzero check mode means taps select songs instead of playing them.
		if(mOnSongListCheckedCallback != null && mOnSongListCheckedCallback.getCheckMode() != 0) {
			// The cast assumes the base class built a MusicAdapter; the row's check is toggled to
			// the opposite state.
			boolean checked = ((MusicAdapter) getCursorAdapter()).isChecked(position);
			setChecked(music, !checked);
		} else {
			
			// Example: tapping row 3 of 50 passes position 3, count 50 and that row's Music.
			selectMusic(new PlayContentEx(position,
					getCursorAdapter().getCount(),
					music,
					// ファイルのリストを作成
					MusicList.createQueryMusicWithArtist(StorageType.convMediaStoreStorageType(getCurrentStorageType()), -1L),
					(MusicLoaderResultBase) createLoaderResult(),
					getCursorAdapter().getPositionList()
					));
		}
	}
	
	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		super.onMetadataChanged(metadata);

		// Invalidating rebuilds every visible row with the new metadata.
		getCursorAdapter().notifyDataSetInvalidated();
	}
	
	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		
		// Invalidating rebuilds every visible row with the new playback state.
		getCursorAdapter().notifyDataSetInvalidated();
	}
	
	@Override
	public void setEmptyText(CharSequence text) {
		// The cast assumes the list's empty view is a TextView.
		TextView textView = (TextView)getListView().getEmptyView();
		textView.setText(text);
	}
	
}
