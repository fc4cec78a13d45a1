/*
 * Base class for the Apple Music screens: it links each fragment to its host activity's listeners
 * and provides shared view toggling and error display. onAttach keeps the activity as a song-list
 * listener and as a selection listener when it implements those interfaces, and onDetach drops
 * both. Every helper that calls a listener does nothing, or returns null, while that listener is
 * absent. Subclasses supply the loading view, the list and the empty-text view, and the show/hide
 * helpers and error methods set their visibility. On each resume the host is told that the storage
 * group is "STREAMING".
 */
package jp.co.zenratix.neplayer.applemusic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.applemusic.api.models.Errors;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.interfaces.OnAppleListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.base.AppBaseFragment;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

import retrofit.RetrofitError;

public abstract class AppleBaseFragment extends AppBaseFragment {

    /**
     * Both listener references point at the host activity between onAttach and onDetach and are
     * null otherwise.
     */
    private OnSongListEventListener mOnSongListEventListener = null;
    private OnAppleListSelectedEventListener onAppleListSelectedEventListener = null;

    public AppleBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each listener is kept only if the activity implements its interface, so a host may provide
     * either one, both or neither.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSongListEventListener) {
            mOnSongListEventListener = (OnSongListEventListener) activity;
        }
        if (activity instanceof OnAppleListSelectedEventListener) {
            onAppleListSelectedEventListener = (OnAppleListSelectedEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Clearing both references stops any calls into an activity after the fragment has left
        // it.
        super.onDetach();
        mOnSongListEventListener = null;
        onAppleListSelectedEventListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so the host hears it again each time an Apple screen returns to
        // the front.
        if (mOnSongListEventListener != null) {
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
    }

    protected void changeTitle(String title) {
        if (mOnSongListEventListener != null) {
            mOnSongListEventListener.onTitleChanged(this, title);
        }
    }

    /**
     * Returns null when no song-list listener is attached; callers must handle that, as with the
     * two getters below.
     */
    protected String getCurrentStoragePath() {
        if (mOnSongListEventListener != null) {
            return mOnSongListEventListener.getCurrentStoragePath(this);
        }
        return null;
    }

    protected String getCurrentStorageType() {
        if (mOnSongListEventListener != null) {
            return mOnSongListEventListener.getCurrentStorageType(this);
        }
        return null;
    }

    protected String getCurrentPlaylistDeviceInfo() {
        if (mOnSongListEventListener != null) {
            return mOnSongListEventListener.getCurrentPlaylistDeviceInfo(this);
        }
        return null;
    }

    public abstract FrameLayout getLoadingView();

    public abstract RecyclerView getRecyclerView();

    /**
     * Returns quietly when a subclass has no empty-text view; it also checks that view before
     * calling it.
     */
    protected void showNoItem(String text) {
        if (getEmptyTextView() == null) {
            return;
        }
        getEmptyTextView().setVisibility(View.VISIBLE);
        getEmptyTextView().setText(text);
    }

    protected void hideNoItem() {
        if (getEmptyTextView() == null) {
            return;
        }
        getEmptyTextView().setVisibility(View.GONE);
    }

    /**
     * A null loading view makes this a no-op, and the same check guards showHideRecyclerView.
     */
    public void showHideLoading(boolean show) {
        if (getLoadingView() == null) {
            return;
        }

        if (show) {
            getLoadingView().setVisibility(View.VISIBLE);
        }
        else {
            getLoadingView().setVisibility(View.GONE);
        }
    }

    public void showHideRecyclerView(boolean show) {
        if (getRecyclerView() == null) {
            return;
        }

        if (show) {
            getRecyclerView().setVisibility(View.VISIBLE);
        }
        else {
            getRecyclerView().setVisibility(View.GONE);
        }
    }

    public abstract TextView getEmptyTextView();

    protected void selectAppleMusic(PlayContentEx model) {
        if (onAppleListSelectedEventListener != null) {
            onAppleListSelectedEventListener.selectAppleMusic(this, model);
        }
    }

    protected void selectAppleMusicAlbum(AlbumData model) {
        if (onAppleListSelectedEventListener != null) {
            onAppleListSelectedEventListener.selectAppleMusicAlbum(this, model);
        }
    }

    protected void selectAppleMusicArtist(ArtistData model) {
        if (onAppleListSelectedEventListener != null) {
            onAppleListSelectedEventListener.selectAppleMusicArtist(this, model);
        }
    }

    protected void selectAppleMusicPlayList(PlayListData model) {
        if (onAppleListSelectedEventListener != null) {
            onAppleListSelectedEventListener.selectAppleMusicPlayList(this, model);
        }
    }

    protected void selectAppleSearchShowAll(String term, String ofType) {
        if (onAppleListSelectedEventListener != null) {
            onAppleListSelectedEventListener.selectAppleSearchShowAll(this, term, ofType);
        }
    }

    /**
     * Joins every error detail with newlines, or falls back to the generic text when no errors are
     * listed. Example: the details "A" and "B" produce "A", a newline, then "B". The message then
     * replaces the list, and the loading view is hidden.
     */
    protected void showAppleApiError(Errors errors) {
        String error = "Apple api error";
        StringBuilder builder = new StringBuilder(error);

        if (errors != null && errors.errors != null && errors.errors.size() > 0) {
            // A fresh builder drops the generic text, so only the details appear.
            builder = new StringBuilder();
            for (int i=0; i<errors.errors.size(); i++) {
                builder.append(errors.errors.get(i).detail);
                // No newline follows the last detail.
                if (i<errors.errors.size()-1) {
                    builder.append("\n");
                }
            }
        }

        showNoItem(builder.toString());
        showHideRecyclerView(false);
        showHideLoading(false);
    }

    /**
     * Chooses the message in order. A network failure gets the localized network string. Any other
     * error uses its own localized message, which is replaced by the joined details when the
     * response body parses as Errors and lists any.
     */
    protected void showRetrofitError(RetrofitError error) {

        String errorTXT = "Error";

        if (error != null) {
            // Network failures get the resource string, since they carry no HTTP response to read.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                errorTXT = getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
            }
            else {
                errorTXT = error.getLocalizedMessage();
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    try {
                        // Converting the body may throw on an unexpected format; the catch keeps
                        // the localized message in that case.
                        Object body = error.getBodyAs(Errors.class);
                        if (body instanceof Errors) {
                            Errors errors = (Errors) body;
                            if (errors.errors != null && errors.errors.size() > 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int i=0; i<errors.errors.size(); i++) {
                                    builder.append(errors.errors.get(i).detail);
                                    if (i<errors.errors.size()-1) {
                                        builder.append("\n");
                                    }
                                }
                                errorTXT = builder.toString();
                            }
                        }
                    }
                    catch(Exception e) {
                        // unparsable body: keep the localized message
                    }
                }
            }
        }
        else {
            // A null error shows the generic text, which is the same as the initial value.
            errorTXT = "Error";
        }

        // Same final steps as showAppleApiError: the message is shown, the list is hidden and the
        // loading view is hidden.
        showNoItem(errorTXT);
        showHideRecyclerView(false);
        showHideLoading(false);

    }
}
