/*
 * Displays the songs of one playlist, given by an id and a name in the arguments. onCreate reads
 * the id, the name and any cached song list from the arguments. onActivityCreated queries the
 * playlist for the current storage only when nothing is cached, stores the result back into the
 * arguments under "mSaveParams", and binds an OrderMusicAdapter. A recreated fragment therefore
 * reuses the cached list instead of querying again.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.OrderMusicAdapter;
import jp.co.zenratix.neplayer.fragment.base.SongListBaseFragment;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 楽曲リストを表示するFragment.
 * <p>楽曲リストを表示する.</p>
 */
public class OrderPlaylistFragment extends SongListBaseFragment {

	/** ログ用のTAG */
	/** TAG for log */
	public static final String TAG = OrderPlaylistFragment.class.getName();

	// プレイリストのID
	// playlist ID
	private long mId;
	
	// プレイリスト名
	// playlist name
	private String mPlaylist = "";

	// プレイリストに属する楽曲
	// songs belonging to the playlist
	private static class OrderPlaylistParams implements Serializable {
		/**
		 * A fixed serialVersionUID keeps this class readable when the Bundle deserializes it.
		 */
		private static final long serialVersionUID = -3349406288929716486L;
		private List<Music> mMusicList;

		public OrderPlaylistParams(List<Music> musicList) {
			super();
			mMusicList = musicList;
		}
		public List<Music> getMusicList() {
			return mMusicList;
		}
	}

	private OrderPlaylistParams mParams;

	/**
	 * createBundle
	 * @param id playlist ID
	 * @param name playlist name
	 * @return arguments bundle
	 */
	public static Bundle createBundle(long id, String name) {
		Bundle b = new Bundle();
		b.putLong("mId", id);
		b.putString("mPlaylist", name);

		return b;
	}

	/**
	 * newInstance
	 * @param id playlist ID
	 * @param name playlist name
	 * @return OrderPlaylistFragment
	 */
	public static OrderPlaylistFragment newInstance(long id, String name) {
		OrderPlaylistFragment f = new OrderPlaylistFragment();
		f.setArguments(createBundle(id, name));

		return f;
	}

	/**
	 * mAdapter
	 */
	private OrderMusicAdapter mAdapter;

	/**
	 * Constructor
	 */
	public OrderPlaylistFragment() {
	}
	
	public List<Music> getMusicList() {
		// Returns null until onActivityCreated has loaded or restored the list.
		return (mParams == null) ? null : mParams.getMusicList();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// プレイリストのタイトルに変える
		changeTitle(mPlaylist);
		
		// The query runs only when no cached params were found in the arguments.
		if(mParams == null) {
			List<Music> musicList = MusicList.createMusicListWithPlaylistId(getActivity(),
					StorageType.convMediaStoreStorageType(getCurrentStorageType()),
	                getCurrentPlaylistDeviceInfo(),
	                getCurrentStoragePath(),
					mId);
			mParams = new OrderPlaylistParams(musicList);
			// Caching in the arguments lets the list outlive recreation, since arguments are kept
			// with the fragment's state.
			getArguments().putSerializable("mSaveParams", mParams);
	    }
		mAdapter = new OrderMusicAdapter(getActivity().getApplicationContext(), mParams.getMusicList());
		setListAdapter(mAdapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void onChangeStorage(String storageType) {
		// 置き換えの必要なし
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null) {
			// Falls back to 1 when no id was given.
			mId = getArguments().getLong("mId", 1);
			mPlaylist = getArguments().getString("mPlaylist");
			// Null on first creation, which makes onActivityCreated run the query.
			mParams = (OrderPlaylistParams) getArguments().getSerializable("mSaveParams");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment		
		View view = inflater.inflate(R.layout.fragment_order_playlists, container, false);
		
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

	}
	
}
