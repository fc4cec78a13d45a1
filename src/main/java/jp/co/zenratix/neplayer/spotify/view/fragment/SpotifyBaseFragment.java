/*
 * Base for the Spotify list screens. It passes title, storage and selection requests to the
 * hosting activity through two listener interfaces, which are captured in onAttach and cleared in
 * onDetach. It also owns the shared loading overlay and empty-message text, both looked up in
 * onViewCreated. Each forwarding helper does nothing when the activity is detached or does not
 * implement the matching interface, and the storage getters then return null. showNoItem,
 * hideNoItem and showApiError all use the same text view, so subclasses must inflate a layout
 * holding tvNoItem and call these only after onViewCreated.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.AppBaseFragment;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.spotify.listener.OnSpotifyListSelectedEventListener;
import jp.co.zenratix.neplayer.spotify.view.viewmodel.SearchItem;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.PlaylistSimple;

import retrofit.RetrofitError;

/**
 * 親クラス
 */
public abstract class SpotifyBaseFragment extends AppBaseFragment {
    /**
     * Set only when the attached activity implements the interface; while null, the helpers below
     * become no-ops.
     */
    private OnSongListEventListener mOnSongListEventListener = null;
    private OnSpotifyListSelectedEventListener mOnSpotifyListSelectedEventListener = null;
    /**
     * May stay null if the layout lacks this view, which showLoading checks for.
     */
    private ViewGroup layoutListLoading = null;
    /**
     * Not null-checked by hideNoItem, showNoItem or showApiError, so those need onViewCreated to
     * have run first.
     */
    private TextView tvNoItem;

    protected void changeTitle(String title) {
        if( mOnSongListEventListener != null ){
            mOnSongListEventListener.onTitleChanged(this, title);
        }
    }

    /**
     * Returns null when no listener is attached, so callers must handle a null result.
     */
    protected String getCurrentPlaylistDeviceInfo(){
        if( mOnSongListEventListener != null ){
            return mOnSongListEventListener.getCurrentPlaylistDeviceInfo(this);
        }
        return null;
    }

    protected String getCurrentStoragePath(){
        if( mOnSongListEventListener != null ){
            return mOnSongListEventListener.getCurrentStoragePath(this);
        }
        return null;
    }

    protected String getCurrentStorageType(){
        if( mOnSongListEventListener != null ){
            return mOnSongListEventListener.getCurrentStorageType(this);
        }
        return null;
    }

    protected void hideNoItem(){
        tvNoItem.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is tested on its own, so an activity may implement either one, both or
        // neither.
        if (activity instanceof OnSongListEventListener){
            mOnSongListEventListener = (OnSongListEventListener) activity;
        }
        if (activity instanceof OnSpotifyListSelectedEventListener){
            mOnSpotifyListSelectedEventListener = (OnSpotifyListSelectedEventListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops later helper calls from reaching an activity the fragment
        // has left.
        mOnSongListEventListener = null;
        mOnSpotifyListSelectedEventListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports the streaming storage group, so returning to a Spotify screen
        // switches the host back to that group.
        if( mOnSongListEventListener != null ){
            mOnSongListEventListener.onStorageGroupTypeChanged(this, "STREAMING");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutListLoading = view.findViewById(R.id.layoutListLoading);
        tvNoItem = view.findViewById(R.id.tvNoItem);
    }

    protected void searchSpotify(SearchItem searchItem) {
        if( mOnSpotifyListSelectedEventListener != null ){
            mOnSpotifyListSelectedEventListener.searchSpotify(this, searchItem);
        }
    }

    protected void selectSpotifyAlbum(Album album){
    	if (mOnSpotifyListSelectedEventListener != null) {
            mOnSpotifyListSelectedEventListener.selectSpotifyAlbum(this, album);
		}
    }
    
    protected void selectSpotifyArtist(Artist artist){
    	if( mOnSpotifyListSelectedEventListener != null ){
            // Only the id and name are passed on, so artist must not be null here.
            mOnSpotifyListSelectedEventListener.selectSpotifyArtist(this, artist.id, artist.name);
    	}
    }

    protected void selectSpotifyMusic(PlayContentEx playContentEx){
        if( mOnSpotifyListSelectedEventListener != null ){
            mOnSpotifyListSelectedEventListener.selectSpotifyMusic(this, playContentEx);
        }
    }
    protected void selectSpotifyPlaylist(PlaylistSimple playlist){
        if( mOnSpotifyListSelectedEventListener != null ){
            mOnSpotifyListSelectedEventListener.selectSpotifyPlaylist(this, playlist.id, playlist.name);
        }
    }

    protected void showApiError(RetrofitError error){
        // getString needs an attached activity, so a detached fragment shows nothing.
        if(getActivity() == null) return;
        String msg = getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
        // The message depends on the HTTP status: a non-network error with status 401 shows the
        // token-expired text and one with 429 shows the server-error text. A null error, a network
        // failure or any other status keeps the generic reconfirm text.
        if(error != null && error.getResponse() != null){
            if(error.getKind() != RetrofitError.Kind.NETWORK){
                //ネットワークエラー以外
                if(error.getResponse().getStatus() == 401){
                    msg = getString(R.string.IDS_LBL_SPOTIFY_TOKEN_EXPIERED);
                }else if(error.getResponse().getStatus() == 429){
                    msg = getString(R.string.IDS_LBL_SPOTIFY_SERVER_ERROR);
                }
            }
        }
        tvNoItem.setVisibility(View.VISIBLE);
        tvNoItem.setText(msg);
        // The list is hidden so the message stands alone; if getView() is null or has no recycler,
        // the exception is printed and the message still shows.
        try {
            View recycler = getView().findViewById(R.id.recycler);
            recycler.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ListView用ロード画面を表示/非表示
    public void showLoading(boolean showLoading){
        // A layout without the overlay makes this call a no-op.
        if(layoutListLoading == null) return;
        if( showLoading ) layoutListLoading.setVisibility(View.VISIBLE);
        else layoutListLoading.setVisibility(View.GONE);
    }

    protected void showNoItem(String str){
        tvNoItem.setVisibility(View.VISIBLE);
        tvNoItem.setText(str);
    }

}
