/*
 * Shows the upcoming play queue, passed in the arguments as a serializable list, in a
 * DragNextListView with share buttons. onCreate reads that list. onActivityCreated sets the title,
 * sends a screen view and binds a NextMusicAdapter over the list. updateMusicList sends the list
 * to the host activity through OnActivityUpdateListener, but only while an activity that
 * implements it is attached.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.NextMusicAdapter;
import jp.co.zenratix.neplayer.fragment.base.SongListBaseFragment;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.view.DragNextListView;
import jp.co.zenratix.neplayer_ver2.R;

public class NextMusicFragment extends SongListBaseFragment implements DragNextListView.OnShareClickedListener {
	public static final String TAG = NextMusicFragment.class.getName();
	
	/**
	 * インターフェース
	 * アクティビティとフラグメント間のインターフェース 
	 */
	public static interface OnActivityUpdateListener {
		/**
		 * フラグメントで変更が起きたときに呼び出される
		 * アクティビティを更新するのに使う
		 */
		public abstract void updateActivity(ArrayList<Music> musicList);
	}

	/** ミュージックリスト */
	/** Music list */
	private ArrayList<Music> mMusicList;

	/** ミュージックリストアダプター */
	/** MusicAdapter */
	private NextMusicAdapter mAdapter;
	
	/** NextMusicFragment OnActivityUpdateListener */
	private OnActivityUpdateListener mCallback;

	/**
	 * 
	 * @return NextMusicFragment
	 */
	public static NextMusicFragment newInstance() {
		// No arguments are set, so mMusicList stays null.
		NextMusicFragment f = new NextMusicFragment();

		return f;
	}

    /**
     *
     * @param musicList Next Play music list
     * @return NextMusicFragment
     */
    public static NextMusicFragment newInstance(ArrayList<Music> musicList) {
		NextMusicFragment f = new NextMusicFragment();
		
		//パラメータをnewしたFragmentにセット
		Bundle bundle = new Bundle();
		// ArrayList is Serializable, so the whole queue is stored in the arguments.
		bundle.putSerializable("PARAM_MUSICLIST", musicList);
		f.setArguments(bundle);

		return f;
	}
	
	/**
	 * 次の再生リストを取得する. getter
	 * @return Next Play music list
     */
    public ArrayList<Music> getMusicList() {
		// Returns null when the fragment was created without a list.
		return this.mMusicList;
	}
	
	/**
	 * updateMusicList
     */
    @Override
    public void updateMusicList() {
		//変更を通知する
		if(mCallback != null) {
			// Without an attached listener the change is not reported.
			mCallback.updateActivity(mMusicList);
		}
	}
	
	// ---------------------------------------------------------------------------
	// コールバック
	// ---------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof OnActivityUpdateListener) {
			// The callback is kept only when the activity implements the interface; onDetach
			// clears it.
			mCallback = (OnActivityUpdateListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 次の再生リストのタイトルに変える
		changeTitle(getString(R.string.IDS_LBL_NEXTPLAY_MUSICLIST));
		
		// Google Analytics
		NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
		application.sendScreenView(getActivity(), getString(R.string.IDS_LBL_NEXTPLAY_MUSICLIST));
		
		// The adapter receives the list read in onCreate, which is null when no list was passed.
		mAdapter = new NextMusicAdapter(getActivity().getApplicationContext(), mMusicList);
		// The cast below requires the layout's list view to be a DragNextListView.
		setListAdapter(mAdapter);
		// 編集部分とシェアボタン部分の選択
		((DragNextListView)getListView()).setOnShareClickedListener(this);
	}
	
	@Override
	protected void onChangeStorage(String storageType) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are null when the no-argument newInstance was used.
		if(getArguments() != null) {
			// 楽曲リストを取得する
			mMusicList = (ArrayList<Music>) getArguments().getSerializable(
					"PARAM_MUSICLIST");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment		
		View view = inflater.inflate(R.layout.fragment_next_music, container, false);
        
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		mCallback = null;
	}
}
