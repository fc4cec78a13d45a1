/*
 * Shows a reorderable list of menu categories for one of three library sources: the device,
 * Spotify or Apple Music, chosen by the "mType" argument. Each onResume calls updateUI. That call
 * may instead jump once to a screen the host activity names. Otherwise it loads the saved item
 * order from preferences under a per-source key, or builds a default list that leaves out ignored
 * menu types, and attaches a LibraryAdapter. Listener references to the host activity are held
 * only between onAttach and onDetach. Sort mode survives recreation through saved state, and the
 * order is written back when sort mode ends or a drag is dropped.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.LibraryAdapter;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.SongListBaseFragment;
import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.view.DragLibraryListView;
import jp.co.zenratix.neplayer.view.IDragListViewEventListener;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ライブラリ(リスト)を表示するFragment
 * Fragment that displays the library (list)
 */
public class LibraryFragment extends SongListBaseFragment {

    /** ログ用のTAG */
    /** TAG for log */
    public static final String TAG = LibraryFragment.class.getName();

    /** ローカルライブラリ(デバイス内) */
    /** Local Library (Within Device) */
    public static final String TYPE_LOCAL_LIBRARY = "TYPE_LOCAL_LIBRARY";

    /** Spotifyライブラリ(クラウド) */
    /** Spotify Library (Cloud) */
    public static final String TYPE_SPOTIFY = "TYPE_SPOTIFY";

    /** Apple Musicライブラリ(クラウド) */
    /** Apple Music Library (Cloud) */
    public static final String TYPE_APPLE_MUSIC = "TYPE_APPLE_MUSIC";

    // The list this object creates to display on the screen
    private List<String> mLibraryItemsList;

    // LibraryAdapter
    private LibraryAdapter mAdapter;

    // OnSongListEventListener
    private OnSongListEventListener mOnSongListEventListener = null;

    // OnOtherMenuEventListener
    private OnOtherMenuEventListener mOnOtherMenuEventListener = null;

    // ライブラリアイテムを変更できるか
    // Can you change library items?
    private boolean isSortMode = false;

    // if true, Show SpotifyLibrary
    private boolean isSpotify;

    // if true, Show AppleMusicLibrary
    private boolean isAppleMusic;

    /**
     * Set by updateUI to "SPOTIFY", "APPLE" or "DEVICE" and sent with the tapped item to
     * addBreadcrumbCategory; it stays null if updateUI never reaches the title branch.
     */
    private String categoryType;

    /**
     * mIsAutoMove starts true so the first updateUI may redirect to the calling screen; updateUI
     * clears it afterwards.
     */
    public static Bundle createBundle(String type) {
        Bundle b = new Bundle();
        b.putBoolean("mIsAutoMove", true);  // 画面再表示時に自動で遷移するかどうか
        b.putString("mType", type);
        return b;
    }

    /**
     *
     * @return LibraryFragment
     */
    public static LibraryFragment newInstance(String type) {
        LibraryFragment f = new LibraryFragment();
        f.setArguments(createBundle(type));

        return f;
    }

    public LibraryFragment() {
    }

    /**
     * ListView item long click event listener
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> lv, View v, int pos, long id) {
            // 編集部分を表示する
            // display the edit part
            if (mOnOtherMenuEventListener != null) {
                mOnOtherMenuEventListener.onRequestEditMenu(LibraryFragment.this);
            }
            // Returning true marks the long press as handled, even when no listener is attached.
            return true;
        }
    };

    /**
     * update Music List
     */
    private void updateUI() {
        // 呼び出し元の画面が指定されていれば、そこへ自動で遷移する
        // move automatically to the calling screen if one is set
        if(mOnOtherMenuEventListener != null && getArguments().getBoolean("mIsAutoMove")
                && mOnOtherMenuEventListener.getCalledFragmentTag() != null && mOnOtherMenuEventListener.getCalledFragmentTag().length() > 0) {

            // The flag is cleared in the fragment's own arguments before navigating, so a later
            // updateUI builds the list instead of redirecting again.
            getArguments().putBoolean("mIsAutoMove", false);

            // The early return leaves mAdapter unset on this path, so onActionSortClicked stays a
            // no-op until a later updateUI builds the list.
            mOnOtherMenuEventListener.onSelectedSubMenu(this, MenuType.getMenuTypeWithFragmentTag(mOnOtherMenuEventListener.getCalledFragmentTag()),
                    false);
            return;
        }

        // リスト情報を更新する
        // update list information
        String type = getArguments().getString("mType");

        // Relies on the fragment being attached, which holds when called from onResume.
        Context context = getActivity().getApplicationContext();

        // The ignore list holds the menu types in preference slots 0 to 2, two fixed entries, and
        // an optional one from the host; it is used only when no saved order exists.
        List<String> ignoreList = new ArrayList<String>();
        ignoreList.add(AppPreferenceManager.sharedManager(context).getMenuType(0));
        ignoreList.add(AppPreferenceManager.sharedManager(context).getMenuType(1));
        ignoreList.add(AppPreferenceManager.sharedManager(context).getMenuType(2));
        ignoreList.add("STREAMING");    // default disabled menu item
        ignoreList.add("OTHER");        // default disabled menu item
        if(mOnOtherMenuEventListener != null) {
            String tempMenuType = mOnOtherMenuEventListener.getIgnoreMenu(this);
            if(tempMenuType != null) {
                ignoreList.add(tempMenuType);
            }
        }

        // Both flags are reset on every call so a previous source choice cannot carry over.
        isSpotify = false;
        isAppleMusic = false;
        // The source counts as Spotify or Apple Music only when the host implements
        // OnSongListEventListener; otherwise the device list is shown.
        if(getActivity() instanceof OnSongListEventListener) {
            isSpotify = TYPE_SPOTIFY.equals(type);
            isAppleMusic = TYPE_APPLE_MUSIC.equals(type);
        }

        // 画面タイトル情報を変更する
        if(mOnSongListEventListener != null) {
            // Example: mType "TYPE_SPOTIFY" gives categoryType "SPOTIFY", the spotify title
            // string, and the list stored under "KEY_SPOTIFY_LIST_ITEMS_".
            if (isSpotify) {
                categoryType = "SPOTIFY";
                mOnSongListEventListener.onTitleChanged(this, getString(R.string.spotify));
                mOnSongListEventListener.onStorageTypeChanged(this, "SPOTIFY", false);
                mLibraryItemsList = AppPreferenceManager.sharedManager(getActivity()).getLibraryItemsList("KEY_SPOTIFY_LIST_ITEMS_");
            } else if (isAppleMusic) {
                categoryType = "APPLE";
                mOnSongListEventListener.onTitleChanged(this, getString(R.string.apple_music));
                mOnSongListEventListener.onStorageTypeChanged(this, "APPLE", false);
                mLibraryItemsList = AppPreferenceManager.sharedManager(getActivity()).getLibraryItemsList("KEY_APPLE_LIST_ITEMS_");
            } else {
                categoryType = "DEVICE";
                mOnSongListEventListener.onTitleChanged(this, getString(R.string.title_library));
                mLibraryItemsList = AppPreferenceManager.sharedManager(getActivity()).getLibraryItemsList("KEY_LIBRARY_LIST_ITEMS_");
            }
        }

        // Reached with null when nothing was saved for the key; without a song list listener, the
        // list from an earlier call is kept if there was one.
        if(mLibraryItemsList == null) {
            mLibraryItemsList = MenuType.getMenuListWithoutList(ignoreList);
        }

        // 項目を表示する
        // display item
        mAdapter = new LibraryAdapter(getActivity(), mLibraryItemsList, isSpotify, isAppleMusic);
        // isSortMode may have been restored in onActivityCreated, so a recreated screen reopens in
        // sort mode.
        mAdapter.setSortMode(isSortMode);
        getListView().setAdapter(mAdapter);

        // Google Analytics
        NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
        application.sendScreenView(getActivity(), getString(R.string.title_library));
    }

    /**
     * Change sort mode
     */
    public void onActionSortClicked() {
        // Nothing to toggle until updateUI has built an adapter.
        if(mAdapter == null) {
            return;
        }
        isSortMode = !isSortMode;
        mAdapter.setSortMode(isSortMode);
        // Setting the adapter again makes the list rebuild its rows in the new mode.
        getListView().setAdapter(mAdapter);

        // The order is saved only when leaving sort mode, under the same key updateUI loads from,
        // so it is restored on the next visit.
        if(!isSortMode) {
            if (mLibraryItemsList != null) {
                if (isSpotify) {
                    AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_SPOTIFY_LIST_ITEMS_");
                } else if (isAppleMusic) {
                    AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_APPLE_LIST_ITEMS_");
                } else {
                    AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_LIBRARY_LIST_ITEMS_");
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // コールバック
    // Callbacks
    // ---------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each interface is checked on its own; the activity may implement either, both or
        // neither, and callers check for null.
        if(activity instanceof OnSongListEventListener) {
            mOnSongListEventListener = ((OnSongListEventListener) activity);
        }
        if(activity instanceof OnOtherMenuEventListener) {
            mOnOtherMenuEventListener = ((OnOtherMenuEventListener) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so no events reach an activity this fragment is no longer attached to.
        mOnSongListEventListener = null;
        mOnOtherMenuEventListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Only the flag is restored here; updateUI in onResume applies it to the new adapter.
            isSortMode = savedInstanceState.getBoolean("isSortMode");
        }
    }

    @Override
    protected String storageGroupType() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Only TYPE_LOCAL_LIBRARY maps to "LIBRARY"; Spotify, Apple Music and any other or
            // missing type map to "STREAMING".
            if(TYPE_LOCAL_LIBRARY.equals(bundle.getString("mType"))) {
                return "LIBRARY";
            } else {
                return "STREAMING";
            }
        } else {
            return super.storageGroupType();
        }
    }

    @Override
    protected void onChangeStorage(String storageType) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        // The layout must provide a DragLibraryListView with the id android.R.id.list; its drag
        // listener saves the order after each drop.
        DragLibraryListView dragView = view.findViewById(android.R.id.list);
        dragView.setiDragListViewEventListener(iDragListViewEventListener);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Disabled rows ignore taps.
        if (!v.isEnabled()) {
            return;
        }

        // The row value is a menu type string, recorded as a breadcrumb and then passed to
        // onSelectedSubMenu.
        String type = mAdapter.getItem(position);

        if (mOnOtherMenuEventListener != null) {
            AppPreferenceManager.sharedManager(getContext()).addBreadcrumbCategory(categoryType, type);

            mOnOtherMenuEventListener.onSelectedSubMenu(this, type, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // リスト情報を更新する
        // update list information
        updateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated.
        outState.putBoolean("isSortMode", isSortMode);
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // The cast assumes the list's empty view is a TextView.
        TextView textView = (TextView)getListView().getEmptyView();
        textView.setText(text);
    }


    // ---------------------------------------------------------------------------
    // ドラッグ関係
    // drag related
    // ---------------------------------------------------------------------------

    private IDragListViewEventListener iDragListViewEventListener = new IDragListViewEventListener() {

        // Ending a drag without a drop changes nothing, so nothing is saved.
        @Override
        public void onDragStop() {
        }

        @Override
        public void onDragDrop() {
            // No list is loaded before updateUI has run.
            if(mLibraryItemsList == null) {
                return;
            }

            // The key choice matches onActionSortClicked and updateUI, so a dropped order is
            // loaded again on the next visit.
            if (isSpotify) {
                AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_SPOTIFY_LIST_ITEMS_");
            } else if (isAppleMusic){
                AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_APPLE_LIST_ITEMS_");
            } else {
                AppPreferenceManager.sharedManager(getActivity()).setLibraryItemsList(mLibraryItemsList, "KEY_LIBRARY_LIST_ITEMS_");
            }
        }
    };
}
