/*
 * Shows the menu entries that are left out of the four configured menu slots and passes taps and
 * long presses on to the host activity. onAttach keeps the activity as listeners and onDetach
 * drops them. In between, onActivityCreated either jumps once to the sub-menu named by the
 * listener's calling fragment tag or builds the filtered list and its adapter. The "mIsAutoMove"
 * argument allows that jump only on the first pass.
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
import jp.co.zenratix.neplayer.adapter.OtherAdapter;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * リストフラグメント(ListFragmentを継承)
 */
public class OtherFragment extends AppBaseListFragment {

    public static final String TAG = OtherFragment.class.getName();
    
    private OtherAdapter mAdapter;

    private OnSongListEventListener mOnSongListEventListener = null;
    private OnOtherMenuEventListener mOnOtherMenuEventListener = null;
    
    /**
     * フラグメントを生成します.
     */
    public static OtherFragment newInstance() {
        OtherFragment fragment = new OtherFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* フラグメント作成時に渡すバンドルを作成 */
    public static Bundle createBundle() {
        Bundle args = new Bundle();
        // The flag starts true so the first onActivityCreated may redirect to the caller's
        // sub-menu. onActivityCreated sets it to false before redirecting.
        args.putBoolean("mIsAutoMove", true);
        return args;
    }

    /**
     * Activity作成できたときに呼び出されます.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 呼び出し元の画面が指定されている場合は、そのサブメニューへ自動的に移動する
        if (mOnOtherMenuEventListener != null
                && getArguments().getBoolean("mIsAutoMove")
                && mOnOtherMenuEventListener.getCalledFragmentTag() != null
                && mOnOtherMenuEventListener.getCalledFragmentTag().length() > 0) {
            // Clearing the flag in the persistent arguments before redirecting makes the jump
            // happen once. On a later onActivityCreated the flag is false, so the list is built
            // instead. The return skips the title, the adapter and the screen view for this pass.
            getArguments().putBoolean("mIsAutoMove", false);
            mOnOtherMenuEventListener.onSelectedSubMenu(OtherFragment.this, MenuType.getMenuTypeWithFragmentTag(mOnOtherMenuEventListener.getCalledFragmentTag()), false);
            return;
        }

        if (mOnSongListEventListener != null) {
            mOnSongListEventListener.onTitleChanged(this, getString(R.string.title_activity_other));
        }
        
        Context context = getActivity().getApplicationContext();
        List<String> menuList = new ArrayList<>();
        
        // The four configured slots, the literal "OTHER" and any ignore menu from the listener are
        // passed to MenuType.getMenuListWithoutList. Its result is the list the adapter shows.
        menuList.add(AppPreferenceManager.sharedManager(context).getMenuType(0));
        menuList.add(AppPreferenceManager.sharedManager(context).getMenuType(1));
        menuList.add(AppPreferenceManager.sharedManager(context).getMenuType(2));
        menuList.add(AppPreferenceManager.sharedManager(context).getMenuType(3));
        menuList.add("OTHER");
        if (mOnOtherMenuEventListener != null) {
            String ignoreMenu = mOnOtherMenuEventListener.getIgnoreMenu(this);
            // A null ignore menu is not added, so the list passed on holds no null entry.
            if (ignoreMenu != null) {
                menuList.add(ignoreMenu);
            }
        }
        
        List<String> otherMenuList = MenuType.getMenuListWithoutList(menuList);
        
        boolean isSpotifyMode = false;
        boolean isAppleMusicMode = false;
        if (getActivity() instanceof OnSongListEventListener) {
            // Both checks compare case-insensitively against the same storage type, so at most one
            // flag is true. Both stay false when the activity does not implement
            // OnSongListEventListener.
            isSpotifyMode = ((OnSongListEventListener)getActivity()).getCurrentStorageType(this).equalsIgnoreCase("SPOTIFY");
            isAppleMusicMode = ((OnSongListEventListener)getActivity()).getCurrentStorageType(this).equalsIgnoreCase("APPLE");
        }
        
        mAdapter = new OtherAdapter(getActivity(), otherMenuList, isSpotifyMode, isAppleMusicMode);
        // The adapter is kept in mAdapter because onListItemClick reads the menu type string from
        // it by position.
        getListView().setAdapter(mAdapter);

        // スクリーンビュー送信
        NePlayerApplication application = (NePlayerApplication)getActivity().getApplication();
        application.sendScreenView(getActivity(), getString(R.string.title_activity_other));
    }

    /**
     * フラグメントが Activity に組み込まれた時に呼び出されます.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnSongListEventListener) {
            mOnSongListEventListener = (OnSongListEventListener)activity;
        }

        if (activity instanceof OnOtherMenuEventListener) {
            mOnOtherMenuEventListener = (OnOtherMenuEventListener)activity;
        }
    }
    
    /**
     * フラグメントが作成されたときに呼び出されます.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * フラグメントのビューを作成します.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        // A long press on any row is routed to mOnLongClickListener, which asks the host to edit
        // the menu.
        listView.setOnItemLongClickListener(mOnLongClickListener);

        return view;
    }   

    /**
     * フラグメントが開放されたときに呼び出されます.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Every use of these listeners checks for null, so after detaching, clicks and lifecycle
        // callbacks no longer reach the old activity.
        mOnSongListEventListener = null;
        mOnOtherMenuEventListener = null;
    }

    /**
     * アダプターのリストをクリックしたときに呼び出されます.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Rows whose view is disabled are ignored and nothing is reported for them.
        if (!v.isEnabled()) {
            return;
        }
        
        // The adapter item is the menu type string, which is passed unchanged as the selected
        // sub-menu.
        String menuType = mAdapter.getItem(position);

        if (mOnOtherMenuEventListener != null) {
            mOnOtherMenuEventListener.onSelectedSubMenu(this, menuType, false);
        }
    }

    /**
     * テキストを変更します.
     */
    @Override    
    public void setEmptyText(CharSequence text) {
        ((TextView)getListView().getEmptyView()).setText(text);
    }

    /**
     * リストをロングクリックしたときに呼び出されるイベントです.
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            if (mOnOtherMenuEventListener != null) {
                mOnOtherMenuEventListener.onRequestEditMenu(OtherFragment.this);
            }
            // Returning true consumes the long press, so no normal item click follows it.
            return true;
        }
    };
    
}
