/*
 * Shows the saved quick settings as a list whose first row is always an "add" entry, and sends
 * taps to the host activity through OnQuickSettingListener. Each onResume rebuilds the rows from
 * QuickSettingHelper and puts a default item at position 0, so every item-handling path starts
 * from index 1. Deleting can start from the long-press menu dialog or from a row's swipe menu.
 * Both paths go through one confirmation dialog, and its OK answer removes the item from storage
 * and from the adapter. Sort mode is toggled from outside, and leaving it saves the new order of
 * item IDs.
 */
package jp.co.zenratix.neplayer.quick;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.CommonConfirmDialogFragment2;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer.fragment.dialog.QuickSettingDialogFragment;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.SwipeLayout;
import jp.co.zenratix.neplayer_ver2.R;

public class QuickSettingListFragment extends SongBaseFragment implements View.OnClickListener, CustomDialogFragment.CallbackEvent {
    public static final String TAG = QuickSettingListFragment.class.getName();

    /**
     * Request codes are given to dialogs as their target request code. onResultDialogFragment
     * reads the code back to tell an answer from the item menu apart from an answer to the delete
     * confirmation.
     */
    public static final int REQUEST_MENU = 100;
    public static final int REQUEST_DIALOG_DELETE = 200;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuickSettingListFragment.
     */
    public static QuickSettingListFragment newInstance() {
        QuickSettingListFragment fragment = new QuickSettingListFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns an empty Bundle because the list takes no arguments.
     */
    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    /**
     * Set in onAttach only when the activity implements OnQuickSettingListener, and cleared in
     * onDetach. While it is null, row taps are ignored.
     */
    private OnQuickSettingListener mOnQuickSettingListener;
    private ListView listView;

    public QuickSettingListFragment() {
        super();
    }

    @Override
    protected String storageGroupType() {
        // Reports "NONE", and onChangeStorage ignores storage changes. The list therefore
        // refreshes only through onResume.
        return "NONE";
    }

    @Override
    protected void onChangeStorage(String newStorageGroupType) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.IDS_LBL_HOME_QUICK_SETTING));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnQuickSettingListener) {
            mOnQuickSettingListener = ((OnQuickSettingListener) activity);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_list, container, false);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference here means a tap that arrives after detach finds null
        // and does nothing.
        mOnQuickSettingListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        // Only listeners are set here; the adapter is attached later in onResume.
        listView.setOnItemClickListener(mItemClickListener);
        listView.setOnItemLongClickListener(mOnLongClickListener);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is always the add row that onResume inserts first, so it asks the host to
            // create a setting. Every other position hands over its QuickSettingItem.
            if (position == 0) {
                if (mOnQuickSettingListener != null) {
                    mOnQuickSettingListener.onAddQuickSettingSelected(QuickSettingListFragment.this);
                }

            } else {
                QuickAdapter quickAdapter = (QuickAdapter) parent.getAdapter();
                QuickSettingItem item = quickAdapter.getItem(position);
                if (mOnQuickSettingListener != null) {
                    mOnQuickSettingListener.onQuickSettingSelected(QuickSettingListFragment.this, item);
                }
            }
        }
    };

    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                       final long id) {

            // Returning false leaves a long press on the add row unconsumed. Other rows open the
            // item menu keyed by the row id, which QuickAdapter.getItemId takes from the item's
            // ID.
            if (position == 0) {
                return false;

            } else {
                QuickSettingDialogFragment.newInstance(id)
                        .showDialogIfNeeds(getFragmentManager(), QuickSettingListFragment.this, REQUEST_MENU);
                return true;
            }
        }
    };


    /**
     * Stores the item in the request bundle under "mMusic" so it comes back with the confirmation
     * result. Nothing is deleted here; deletion waits for OK under REQUEST_DIALOG_DELETE.
     */
    private void deleteQuickSetting(QuickAdapter quickAdapter, final QuickSettingItem item) {

        Bundle params = new Bundle();
        params.putParcelable("mMusic", item);

        CommonConfirmDialogFragment2.newInstance(getString(R.string.IDS_LBL_QUICK_SETTING_DELETE),
                        getString(R.string.dialog_ok),
                        getString(R.string.action_cancel),
                        params
        ).showDialogIfNeeds(getFragmentManager(), this, REQUEST_DIALOG_DELETE);
    }

    private List<QuickSettingItem> createList(Context context) {
        List<QuickSettingItem> list = QuickSettingHelper.createList(context);

        return list;
    }

    /**
     * The adapter must already be set by onResume, or the cast value is null. Each call flips sort
     * mode and redraws the rows so the drag handles appear or hide.
     */
    public void onActionSortClicked() {
        QuickAdapter quickAdapter = (QuickAdapter) listView.getAdapter();

        quickAdapter.setSortMode(!quickAdapter.isSortMode);
        quickAdapter.notifyDataSetChanged();

        // The order is written only when leaving sort mode, and index 0 is skipped. For example,
        // rows [add, A id 7, B id 4] save the list [7, 4].
        if (quickAdapter.isSortMode == false) {

            List<Long> list = new ArrayList<Long>();
            for (int i = 1, n = quickAdapter.getCount(); i < n; i++) {
                list.add(quickAdapter.getItem(i).getID());
            }
            QuickSettingHelper.reorderItems(getActivity(), list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so that items added or edited on other screens show up. A new
        // adapter also starts with sort mode off.
        List<QuickSettingItem> list = new ArrayList<QuickSettingItem>();
        list.add(QuickSettingItem.createDefault());
        List<QuickSettingItem> listOfQuicks = createList(getActivity());
        // A null result from the helper leaves only the add row.
        if (listOfQuicks != null) {
            list.addAll(listOfQuicks);
        }

        QuickAdapter adapter = new QuickAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // The swipe menu's delete button funnels into the same confirmation path as the long-press
        // menu.
        adapter.setOnMenuClickListener(new QuickAdapter.OnMenuClickListener() {
            @Override
            public void onDeleteClick(QuickAdapter adapter, QuickSettingItem item) {
                deleteQuickSetting(adapter, item);
            }
        });
    }


    /**
     * Binds two row kinds: position 0 is the add row and all others are items. The sort-mode flag
     * and the delete callback are shared by every row it binds.
     */
    private static class QuickAdapter extends ArrayAdapter<QuickSettingItem> {
        private final LayoutInflater mInflater;

        private static final int VIEW_TYPE_NEW = 1;
        private static final int VIEW_TYPE_ITEM = 2;

        private boolean isSortMode;
        private QuickAdapter.OnMenuClickListener mOnMenuClickListener;

        public QuickAdapter(Context context, List<QuickSettingItem> data) {
            super(context, 0, data);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getID();
        }

        @Override
        public int getItemViewType(int position) {
            // Decided by position alone, matching the fixed add row at index 0.
            if (position == 0) {
                return VIEW_TYPE_NEW;
            }

            return VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The add row is inflated fresh each time, and its tag is set to null. If that view
            // comes back as convertView for an item row, no holder is found and a proper item view
            // is inflated instead.
            if (getItemViewType(position) == VIEW_TYPE_NEW) {
                view = mInflater.inflate(R.layout.list_item_quick_add, parent, false);
                view.setTag(null);

            } else {
                ViewHolder holder = null;
                // A ViewHolder tag marks a recycled item row, and that row is reused as it is.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder == null) {
                    holder = new ViewHolder();
                    view = mInflater.inflate(R.layout.list_item_quick, parent, false);
                    holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
                    holder.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
                    holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                    holder.textViewLibraryPath = (TextView) view.findViewById(R.id.textViewLibraryPath);
                    holder.textViewOperation = (TextView) view.findViewById(R.id.textViewOperation);
                    holder.draggerImageView = (ImageView) view.findViewById(R.id.imageViewSort);
                    holder.menuEdit = (TextView) view.findViewById(R.id.menuEdit);
                    view.setTag(holder);

                } else {
                    view = convertView;
                }

                final QuickSettingItem item = getItem(position);
                final ViewHolder finalHolder = holder;

                ViewUtil.setMarqueeText(holder.textViewTitle, item.getTitle());
                ViewUtil.setMarqueeText(holder.textViewLibraryPath, item.getDisplayLocationForUser(view.getContext()));

                // tap: 0 = open, 1 = play, 2 = next
                int tap = item.getTap();
                String stringOperation = "";
                int resOperation = R.drawable.icon_quick_quick;
                // Picks the label and icon from the tap value. For example, tap 0 gives the open
                // label with the library icon, while tap 1 or 2 keeps the quick icon with the play
                // or next label.
                switch (tap) {
                    case 0:
                        stringOperation = view.getContext().getString(R.string.IDS_LBL_QUICK_SETTING_TAP_OPEN);
                        resOperation = R.drawable.icon_quick_library;
                        break;
                    case 1:
                        stringOperation = view.getContext().getString(R.string.IDS_LBL_QUICK_SETTING_TAP_PLAY);
                        break;
                    case 2:
                        stringOperation = view.getContext().getString(R.string.IDS_LBL_QUICK_SETTING_TAP_NEXT);
                        break;
                    default:
                        // An unknown tap value leaves the label empty, and resource 0 clears the
                        // icon.
                        resOperation = 0;
                        break;
                }
                holder.textViewOperation.setText(stringOperation);
                holder.imageViewIcon.setImageResource(resOperation);

                // The drag handle is shown only in sort mode, so notifyDataSetChanged after
                // toggling updates every visible row.
                if (isSortMode) {
                    holder.draggerImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.draggerImageView.setVisibility(View.GONE);
                }
                // Set again on each bind, which replaces the listener of a recycled view so it
                // reports the item now bound. The swipe menu is closed before the callback runs.
                holder.menuEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.swipeLayout.closeMenu();
                        if (mOnMenuClickListener != null) {
                            mOnMenuClickListener.onDeleteClick(QuickAdapter.this, item);
                        }
                    }
                });
            }
            return view;
        }

        public interface OnMenuClickListener {
            void onDeleteClick(QuickAdapter adapter, QuickSettingItem item);
        }

        public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
            mOnMenuClickListener = onMenuClickListener;
        }

        public void setSortMode(boolean isSortMode) {
            this.isSortMode = isSortMode;
        }

        private static class ViewHolder {
            SwipeLayout swipeLayout;
            ViewGroup swipeItem;
            ImageView imageViewIcon;
            TextView textViewTitle;
            TextView textViewLibraryPath;
            TextView textViewOperation;
            ImageView imageViewArrow;
            ImageView draggerImageView;
            TextView menuEdit;
        }
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment dialog, final String tag, Bundle params, int which, Object data) {

        // The target request code given in showDialogIfNeeds tells which dialog answered.
        int requestCode = dialog.getTargetRequestCode();

        switch (requestCode) {
            case REQUEST_MENU:
                // 3 = confirmed result
                if (which == CustomDialogFragment.OK) {
                    final QuickSettingDialogFragment.QuickSettingDialogResult menu = (QuickSettingDialogFragment.QuickSettingDialogResult) data;
                    switch (menu.getSelectedMenu()) {
                        // 1 = delete menu
                        case 1: {
                            QuickSettingItem item = null;
                            QuickAdapter quickAdapter = (QuickAdapter) listView.getAdapter();
                            final int n = quickAdapter.getCount();
                            // The search starts at 1 to skip the add row and matches on the ID
                            // carried in the menu result.
                            for (int i = 1; i < n; i++) {
                                if (quickAdapter.getItemId(i) == menu.getQuickSettingId()) {
                                    item = quickAdapter.getItem(i);
                                    break;
                                }
                            }
                            // If no row has that ID, for example after the list was rebuilt,
                            // nothing happens.
                            if (item != null) {
                                deleteQuickSetting((QuickAdapter) listView.getAdapter(), item);
                            }
                        }
                        break;
                    }
                }
                break;

            case REQUEST_DIALOG_DELETE:
                if (which == CustomDialogFragment.OK) {
                    CommonConfirmDialogFragment2 confirmDialog = (CommonConfirmDialogFragment2) dialog;
                    Bundle request = confirmDialog.getRequestParams();
                    // Reads back the item that deleteQuickSetting stored under "mMusic".
                    final QuickSettingItem item = (QuickSettingItem) request.getParcelable("mMusic");

                    QuickSettingHelper.deleteItem(getActivity(), item);

                    QuickAdapter quickAdapter = (QuickAdapter) listView.getAdapter();
                    // ArrayAdapter.remove matches by equals, so the row disappears only if the
                    // bundled item compares equal to the adapter's entry. Storage deletion has
                    // already run by this point.
                    quickAdapter.remove(item);
                    quickAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
