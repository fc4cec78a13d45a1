/*
 * Hosts the search screen. On first creation it puts a SearchFragment in layoutMain, and a
 * SearchView built in onCreateOptionsMenu passes each text change to that fragment's search
 * method. The typed keyword is kept in mWritenKeyword, saved in onSaveInstanceState and read back
 * in onCreate, so the rebuilt menu can refill the text box. Results come back through searchDetail
 * and selectMusic. An album or artist opens SearchDetailActivity, while a song is checked by
 * NePlayerUtil.canPlaySamplingRate, then passed to sendPlayRequest, and opens PlayActivity only if
 * both accept it. A refused song shows LimitedDialogFragment, and its OK answer is routed back
 * here by REQUEST_CODE_LIMIT to open PurchaseActivity.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.SearchFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSearchListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.dialog.LimitedDialogFragment;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 検索Activity
 * 検索Fragmentを保持
 */
public class SearchActivity extends SongListActivity  implements OnSongListEventListener, OnSongListSearchListener, OnSongListSelectedEventListener {

    /**
     * Request code given to LimitedDialogFragment so onResultDialogFragment can tell its answer
     * apart from other dialogs; SearchDetailActivity uses the same value for the same dialog.
     */
    private static final int REQUEST_CODE_LIMIT = 101;

    /**
     * Last text seen in the search box; null until the user types or a saved state restores it,
     * and written back into the box when the options menu is rebuilt.
     */
    private String mWritenKeyword;
    private SearchView searchView;
    private SearchView.OnQueryTextListener queryTextListener
            = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting only hides the soft keyboard, since the search already ran on each text
            // change; returning false leaves the SearchView's own submit handling in place.
            InputMethodManager inputMethodManager
                    = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The keyword is stored whether or not a SearchFragment is shown, so it is saved and
            // restored across recreation in either case.
            mWritenKeyword = newText;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutMain);
            // Only a SearchFragment in layoutMain receives the query; with any other fragment
            // there, the text change triggers no search.
            if(fragment instanceof SearchFragment) {
                ((SearchFragment)fragment).search(newText);
            }
            return false;
        }
    };

    @Override
    protected void onChangeStorageKind(String storageKind) {
    }

    @Override
    protected int getContainerId() {
        return R.id.layoutMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the fragment, because after recreation the fragment manager
        // restores it, so only the saved keyword needs reading back.
        if (savedInstanceState == null) {
            SearchFragment fragment = SearchFragment.newInstance();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment, SearchFragment.TAG, false, false);
        }
        else {
            mWritenKeyword = savedInstanceState.getString("mWritenKeyword");
        }
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_main;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_search);

        // A new SearchView is built each time the menu is created, and it is attached below as the
        // action view of the action_search item.
        searchView = new SearchView(this);

        searchView.setOnQueryTextListener(queryTextListener);

        // Internal views of the platform SearchView are found by their framework ids, looked up by
        // name: the text field here, then the search button and the close button.
        int resId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        final TextView textView = (TextView)searchView.findViewById(resId);
        textView.setTextColor(Color.WHITE);
        if(mWritenKeyword != null) {
            textView.setText(mWritenKeyword);
        }

        Drawable searchIcon = getResources().getDrawable(R.drawable.btn_search);
        resId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ((ImageView) searchView.findViewById(resId)).setImageDrawable(searchIcon);

        item.setActionView(searchView);

        resId = getResources().getIdentifier("android:id/search_src_text", null, null);
        final View customSearchView = searchView.findViewById(resId);
        // size stays 0 if any reflective step below fails, and the close icon bounds reuse it
        // afterwards.
        int size = 0;
        try {
            // The hint is set through the SearchAutoComplete class by reflection so it can be a
            // single space carrying an image span, which shows an icon instead of hint text.
            Class<?> searchAutoComplete = Class.forName("android.widget.SearchView$SearchAutoComplete");

            SpannableStringBuilder hint = new SpannableStringBuilder(" ");
            Drawable d = getResources().getDrawable(R.drawable.btn_search);
            Method getTextSize = searchAutoComplete.getMethod("getTextSize");
            float scale = (Float)getTextSize.invoke(customSearchView);
            // The icon edge is 1.5 times the field's text size in pixels, truncated to int; for
            // example, a text size of 42.0 gives 63, so the icon is 63 by 63.
            size = (int)(scale*1.5);

            d.setBounds(0, 0, size, size);
            hint.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Method method = searchAutoComplete.getMethod("setHint", CharSequence.class);
            method.invoke(customSearchView, hint);
        } catch (ClassNotFoundException e) {
            LogExt.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            LogExt.printStackTrace(e);
        } catch (IllegalAccessException e) {
            LogExt.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            LogExt.printStackTrace(e);
        } catch (InvocationTargetException e) {
            LogExt.printStackTrace(e);
        }

        // x
        Drawable wrapper = getResources().getDrawable(R.drawable.btn_search_close);
        // The close icon gets the same square bounds as the hint icon, which are 0 by 0 when the
        // reflection failed before size was set.
        wrapper.setBounds(0, 0, size, size);
        resId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView iv = (ImageView) searchView.findViewById(resId);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageDrawable(wrapper);

        // The field opens expanded at once, while iconified-by-default keeps the collapse-to-icon
        // behaviour as the SearchView's default.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);

        return true;
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment,
                                       String tag, Bundle args, int result,
                                       Object payload) {

        // The limit dialog's answers are consumed here, with OK opening the purchase screen and
        // any other result just closing it; answers from other dialogs go to the superclass.
        if(fragment.getTargetRequestCode() == REQUEST_CODE_LIMIT) {
            if(result == CustomDialogFragment.OK) {
                // 購入画面へ
                Intent i = new Intent(this, PurchaseActivity.class);
                startActivity(i);
            }
            return;
        }

        super.onResultDialogFragment(fragment, tag, args, result, payload);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same key as read in onCreate; a null keyword is saved as null and restored as null.
        outState.putString("mWritenKeyword", mWritenKeyword);
    }

    @Override
    public void searchDetail(Fragment sender, String tag, int searchType, Object object) {
        // searchType chooses what object holds: 0 an Albums, 1 an Artists, 2 a PlayContentEx, and
        // any other value does nothing. Each cast throws ClassCastException if the object does not
        // match its type.
        switch(searchType)
        {
            case 0:
            {
                // The album and artist cases both send the type, the object and the current
                // storage type to SearchDetailActivity, whose onCreate reads them back with keys
                // of equal value.
                Intent i = new Intent(this.getApplicationContext(), SearchDetailActivity.class);
                i.putExtra("IntentTag:SearchType", searchType);
                i.putExtra("IntentTag:Object", (Albums)object);
                i.putExtra(SearchDetailActivity.INTENT_TAG_STORAGE_TYPE, getCurrentStorageType(null));
                startActivity(i);
                break;
            }
            case 1:
            {
                Intent i = new Intent(this.getApplicationContext(), SearchDetailActivity.class);
                i.putExtra("IntentTag:SearchType", searchType);
                i.putExtra("IntentTag:Object", (Artists)object);
                i.putExtra(SearchDetailActivity.INTENT_TAG_STORAGE_TYPE, getCurrentStorageType(null));
                startActivity(i);
                break;
            }
            case 2:
                // A song is first checked for playability; a refused song shows the limit dialog
                // and ends the call here.
                final PlayContentEx content = (PlayContentEx) object;

                // 再生可能かチェック
                if(!NePlayerUtil.canPlaySamplingRate(getApplicationContext(), content.curMusic.getSamplingrate(), content.curMusic.getBit(), content.curMusic.getFormatType(),
                        NePlayerUtil.CanPlayOption.fromMusic(content.curMusic))) {
                    // 再生できないのでダイアログ出す
                    LimitedDialogFragment limited = LimitedDialogFragment.newInstance();
                    limited.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
                    break;
                }

                // As in selectMusic, the player opens only when sendPlayRequest returns true.
                if(!sendPlayRequest(content)) {
                    break;
                }

                // PlayActivity receives the current track under PARAM_MUSIC.
                Intent intent = new Intent(SearchActivity.this, PlayActivity.class);
                intent.putExtra(PlayActivity.PARAM_MUSIC, content.curMusic);
                startActivity(intent);
                break;
        }
    }

    /**
     * This and the other empty selection callbacks below do nothing in this activity; only
     * selectMusic acts.
     */
    @Override
    public void selectAlbum(Fragment sender, Albums albums) {

    }

    @Override
    public void selectArtistAlbum(Fragment sender, Artists artists, Albums albums) {

    }

    @Override
    public void selectArtist(Fragment sender, Artists artists) {

    }

    /**
     * Returns false when the rate check or sendPlayRequest refuses the song, and true only after
     * PlayActivity has been started.
     */
    @Override
    public boolean selectMusic(Fragment sender, PlayContentEx musics) {
        // 再生可能かチェック
        boolean enabled;
        if(!NePlayerUtil.canPlaySamplingRate(getApplicationContext(), musics.curMusic.getSamplingrate(), musics.curMusic.getBit(), musics.curMusic.getFormatType(),
                NePlayerUtil.CanPlayOption.fromMusic(musics.curMusic))) {
            // 再生できないのでダイアログ出す
            LimitedDialogFragment limited = LimitedDialogFragment.newInstance();
            limited.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
            return false;
        }
        enabled = sendPlayRequest(musics);

        if(enabled) {
            // 音楽再生のlist
            Intent intent = new Intent(this, PlayActivity.class);
            intent.putExtra(PlayActivity.PARAM_MUSIC, musics.curMusic);
            startActivity(intent);
        }

        return enabled;
    }

    @Override
    public void selectPlaylist(Fragment sender, Playlist playlist) {

    }

    @Override
    public void selectGenre(Fragment sender, Category category) {

    }

    @Override
    public void selectSamplingrate(Fragment sender, SamplingrateItem item) {

    }

    @Override
    public void selectSamplingrateAlbum(Fragment sender, Albums album, List<Integer> samplingrates) {

    }

    @Override
    public void selectFormat(Fragment sender, Format format) {

    }

    @Override
    public void selectFileItem(Fragment sender, FileItem fileItem) {

    }
}
