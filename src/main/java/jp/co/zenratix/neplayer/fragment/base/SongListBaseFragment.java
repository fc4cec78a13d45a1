/*
 * Base for song-list screens. The hosting activity, if it implements either listener interface,
 * receives browse selections and title or storage-group changes, and it supplies the current
 * storage path and type. Subclasses call the protected select and change helpers, which do nothing
 * while no listener is attached. The storage path seen at the last pause survives pause, resume
 * and saved state, so a storage switch made while the fragment was away reaches onChangeStorage
 * when it resumes.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;

public abstract class SongListBaseFragment extends AppBaseListFragment
		implements IStorageChangeFragment {

	/**
	 * Set in onAttach only when the activity implements the interface and cleared in onDetach, so
	 * each use checks for null first.
	 */
	private OnSongListEventListener mOnSongListEventListener = null;
	private OnSongListSelectedEventListener mOnSongListSelectedEventListener = null;
	/**
	 * Storage path recorded at the last pause or explicit switch. It stays null until then, which
	 * skips the change check on the first resume.
	 */
	private String mLastPauseStoragePath = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each interface is checked on its own, so an activity may implement either one, both or
		// neither.
		if (activity instanceof OnSongListEventListener) {
			mOnSongListEventListener = (OnSongListEventListener) activity;
		}
		if (activity instanceof OnSongListSelectedEventListener) {
			mOnSongListSelectedEventListener = (OnSongListSelectedEventListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( savedInstanceState != null ){
			mLastPauseStoragePath = savedInstanceState.getString("mLastPauseStoragePath");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the references keeps a detached fragment from calling into, or holding on to,
		// the old activity.
		mOnSongListEventListener = null;
		mOnSongListSelectedEventListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Read while the listener is still attached. With no listener this stores null, and the
		// next resume skips the comparison.
		mLastPauseStoragePath = getCurrentStoragePath();
	}

	@Override
	public void onResume() {
		super.onResume();

		String newStoragePath = getCurrentStoragePath();
		// Example: paused on path A and resumed on path B, so onChangeStorage(B) runs. A null new
		// path against a stored A also counts as a change, while a stored null never does.
		if( mLastPauseStoragePath != null && mLastPauseStoragePath.equals(newStoragePath) == false ){
			onChangeStorage(newStoragePath);
		}
		
		// Sent on every resume so the activity can apply the group type of the list now showing.
		if( mOnSongListEventListener != null ){
			mOnSongListEventListener.onStorageGroupTypeChanged(this, storageGroupType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mLastPauseStoragePath", mLastPauseStoragePath);
	}

	@Override
	public void changeStorage(String storageKey){
		// Recording the key first means the next onResume compares against it and does not report
		// the same switch again.
		mLastPauseStoragePath = storageKey;
		onChangeStorage(storageKey);
	}
	
	/**
	 * Receives the new storage key after a switch, whether it comes through changeStorage or is
	 * found on resume. The key can be null.
	 */
	abstract protected void onChangeStorage(String storageKey);
	
	/** ストレージのグループタイプ */
	protected String storageGroupType(){
		// Default for subclasses that do not override it. It is sent to the listener on each
		// resume.
		return "LIBRARY";
	}
	
	protected void changeStorageGroupType(String type){
		if( mOnSongListEventListener != null ){
			mOnSongListEventListener.onStorageGroupTypeChanged(this, type);
		}
	}
	
	/**
	 * Like the other select helpers below, this forwards to the selection listener with this
	 * fragment as the source. The selection is silently dropped when no listener is attached.
	 */
	protected void selectMusic(PlayContentEx playContents) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectMusic(this, playContents);
		}
	}

	protected void selectPlaylist(Playlist playlist) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectPlaylist(this, playlist);
		}
	}

	protected void selectArtist(Artists artist) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectArtist(this, artist);
		}
	}

	protected void selectArtistAlbum(Artists artist, Albums albums) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectArtistAlbum(this, artist, albums);
		}
	}

	protected void selectAlbum(Albums albums) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectAlbum(this, albums);
		}
	}

	protected void selectGenre(Category category) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectGenre(this, category);
		}
	}

	protected void selectFileItem(FileItem item) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectFileItem(this, item);
		}
	}

	protected void selectFormat(Fragment fragment, Format format) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectFormat(this, format);
		}
	}

	protected void selectSamplingrate(SamplingrateItem item) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectSamplingrate(this, item);
		}
	}

	protected void selectSamplingrateAlbum(Albums albums, List<Integer> sampleringRateGroup) {
		if (mOnSongListSelectedEventListener != null) {
			mOnSongListSelectedEventListener
					.selectSamplingrateAlbum(this, albums, sampleringRateGroup);
		}
	}

	protected void changeTitle(String title) {
		if (mOnSongListEventListener != null) {
			mOnSongListEventListener.onTitleChanged(this, title);
		}
	}

	/** 現在のデバイス情報の取得 */
	protected String getCurrentPlaylistDeviceInfo() {
		// This getter and the two below return null whenever no event listener is attached, so
		// callers must handle null.
		if (mOnSongListEventListener != null) {
			return mOnSongListEventListener.getCurrentPlaylistDeviceInfo(this);
		}
		return null;
	}
	
	protected String getCurrentStorageType(){
		if (mOnSongListEventListener != null) {
			return mOnSongListEventListener.getCurrentStorageType(this);
		}
		return null;
	}
	
	protected String getCurrentStoragePath(){
		if (mOnSongListEventListener != null) {
			return mOnSongListEventListener.getCurrentStoragePath(this);
		}
		return null;
	}
	
	protected NePlayerStorageInfo getStorageInfo(){
		// Returns null before attach or after detach. Otherwise the application object must be a
		// NePlayerApplication, or the cast throws.
		if( getActivity() == null ){
			return null;
		}
		return ((NePlayerApplication)(getActivity().getApplication())).getAllStorageInfo();
	}
}
