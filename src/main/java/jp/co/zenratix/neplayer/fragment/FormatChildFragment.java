/*
 * Shows the songs of one format type as a kana-sectioned list that fills one page of the format
 * pager. newInstance stores the Format in the arguments. onCreate reads it back and registers this
 * object as the loader callback, so createLoader can query songs for the current storage and that
 * format's type. A tap either flips the song's check state in check mode or passes a PlayContentEx
 * built from the same format query to selectMusic. Metadata and playback-state changes invalidate
 * the adapter so that its rows are redrawn.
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

import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * フォーマットタイプ別の子供曲リストフラグメント.
 */
public class FormatChildFragment extends SelectMusicBaseFragment implements
		OnCreateLoaderCallback<Music> {
	static public final String TAG = FormatChildFragment.class.getName();
	/**
	 * Set only in onCreate from the arguments; createLoader and onListItemClick dereference it, so
	 * the fragment relies on being built through newInstance with a Format.
	 */
	private Format mFormat;

	/**
	 * シンプルにインスタンスを取得します.
	 */
	public static FormatChildFragment newInstance(Format format) {
		FormatChildFragment fragment = new FormatChildFragment();
		Bundle args = new Bundle();
		// The key "mFormat" must match the one onCreate reads back.
		args.putSerializable("mFormat", format);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Maps the app's current storage selection to a MediaStore storage value, then asks MusicList
	 * for a cursor loader limited to this page's format type.
	 */
	public Loader<Cursor> createLoader(Bundle args) {
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		return MusicList.createMusicCursorLoaderWithFormat(getActivity(),
				storageType, mFormat.getType());
	}

	public ILoaderResult<Music> createLoaderResult() {
		return new MusicList.MusicLoaderResult(getResources());
	}

	/**
	 * Section headers group rows by kana, using the column that MusicList.MusicLoaderResult
	 * reports as its section column.
	 */
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		return new KanaSectionCallback() {
			@Override
			public String getSectionColumn() {
				return MusicList.MusicLoaderResult.getSectionColumn();
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this object as the provider of createLoader, createLoaderResult and
		// createSectionCallback for the base list fragment.
		setOnCreateLoaderCallback(this);
		if (getArguments() != null) {
			mFormat = (Format) getArguments().getSerializable("mFormat");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the shared format container layout; setEmptyText expects that layout's list to have
		// a TextView as its empty view.
		View view = inflater.inflate(R.layout.fragment_format_container,
				container, false);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter maps the clicked list position to its Music row.
		Music music = (Music) getCursorAdapter().getDataAtPosition(position);
		if (isCheckMode()) {
			MusicAdapter adapter = (MusicAdapter) getCursorAdapter();
			// In check mode a tap inverts the row's current check state instead of starting
			// playback.
			setChecked(music, !adapter.isChecked(position));
		} else {
			int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
			// Playback receives the clicked index, the total row count, the song, the same format
			// query that fills this list, a new loader result and the adapter's position list.
			selectMusic(new PlayContentEx(position, getCursorAdapter().getCount()
					,music, MusicList.createQueryMusicWithFormat(storageType, mFormat.getType()),
					(MusicLoaderResultBase)createLoaderResult(), getCursorAdapter().getPositionList()));
		}
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		super.onMetadataChanged(metadata);
		// Invalidating makes the list rebind its rows, so visible rows are redrawn against the new
		// metadata.
		getCursorAdapter().notifyDataSetInvalidated();
	}

	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		getCursorAdapter().notifyDataSetInvalidated();
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Assumes the empty view set up by the inflated layout is a TextView.
		TextView textView = (TextView) getListView().getEmptyView();
		textView.setText(text);
	}
}
