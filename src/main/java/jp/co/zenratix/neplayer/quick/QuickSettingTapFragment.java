/*
 * Edits the tap action of one quick-setting item passed in the arguments under "mItem". Each row
 * and its button share a click case that writes tap 0, 1 or 2, redraws and saves through
 * QuickSettingHelper.updateItem. Play and next apply only when the item is music. For other items
 * those rows are dimmed and their buttons disabled, and onClick ignores them. The fragment must be
 * built with newInstance and a non-null item, because onCreateView reads mItem through updateUI.
 */
package jp.co.zenratix.neplayer.quick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class QuickSettingTapFragment extends SongBaseFragment implements View.OnClickListener {
    public static final String TAG = QuickSettingTapFragment.class.getName();


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuickSettingTapFragment.
     */
    public static QuickSettingTapFragment newInstance(QuickSettingItem item) {
        QuickSettingTapFragment fragment = new QuickSettingTapFragment();
        Bundle args = createBundle(item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the item under "mItem", the key onCreate reads back.
     */
    public static Bundle createBundle(QuickSettingItem mItem) {
        Bundle args = new Bundle();
        args.putParcelable("mItem", mItem);
        return args;
    }

    private QuickSettingItem mItem = null;
    private ImageButton imageButtonTapOpen;
    private ImageButton imageButtonTapNext;
    private ImageButton imageButtonTapPlay;
    private ViewGroup layoutTapOpen;
    private ViewGroup layoutTapPlay;
    private ViewGroup layoutTapNext;
    private ViewGroup layoutTapPlaySeparator;
    private ViewGroup layoutTapOpenSeparator;
    private ViewGroup layoutTapNextSeparator;

    @Override
    protected String storageGroupType() {
        // Reports "NONE", and storage changes are ignored; the screen depends only on its own
        // item.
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
    }

    // tap: 0 = open, 1 = play, 2 = next
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Open is always allowed, whatever kind of item it is.
            case R.id.layoutTapOpen:
            case R.id.imageButtonTapOpen:
                mItem.setTap(0);
                updateUI();
                updateQuick();
                break;

            case R.id.layoutTapPlay:
            case R.id.imageButtonTapPlay:
                // The row layouts stay clickable even when their buttons are disabled. This check
                // is what keeps a non-music item from taking tap 1 or 2.
                if (!mItem.isMusic()) break;
                mItem.setTap(1);
                updateUI();
                updateQuick();
                break;

            case R.id.layoutTapNext:
            case R.id.imageButtonTapNext:
                if (!mItem.isMusic()) break;
                mItem.setTap(2);
                updateUI();
                updateQuick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments mItem stays null, and the first updateUI in onCreateView would
            // then fail.
            mItem = (QuickSettingItem) args.getParcelable("mItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_tap, container, false);

        layoutTapOpen = (ViewGroup) view.findViewById(R.id.layoutTapOpen);
        layoutTapPlay = (ViewGroup) view.findViewById(R.id.layoutTapPlay);
        layoutTapNext = (ViewGroup) view.findViewById(R.id.layoutTapNext);
        layoutTapOpenSeparator = (ViewGroup) view.findViewById(R.id.layoutTapOpenSeparator);
        layoutTapPlaySeparator = (ViewGroup) view.findViewById(R.id.layoutTapPlaySeparator);
        layoutTapNextSeparator = (ViewGroup) view.findViewById(R.id.layoutTapNextSeparator);
        imageButtonTapOpen = (ImageButton) view.findViewById(R.id.imageButtonTapOpen);
        imageButtonTapPlay = (ImageButton) view.findViewById(R.id.imageButtonTapPlay);
        imageButtonTapNext = (ImageButton) view.findViewById(R.id.imageButtonTapNext);

        // Both the whole row and its button are wired to this fragment, so a tap anywhere on a row
        // selects it.
        layoutTapOpen.setOnClickListener(this);
        layoutTapPlay.setOnClickListener(this);
        layoutTapNext.setOnClickListener(this);
        imageButtonTapOpen.setOnClickListener(this);
        imageButtonTapPlay.setOnClickListener(this);
        imageButtonTapNext.setOnClickListener(this);
        updateUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void updateQuick() {
        QuickSettingHelper.updateItem(getActivity(), mItem);
    }

    private void updateUI() {
        // The selected button gets level 1 and the others 0. For example, tap 1 lights Play only.
        imageButtonTapOpen.setImageLevel(mItem.getTap() == 0 ? 1 : 0);
        imageButtonTapPlay.setImageLevel(mItem.getTap() == 1 ? 1 : 0);
        imageButtonTapNext.setImageLevel(mItem.getTap() == 2 ? 1 : 0);
        final boolean isEnablePlay = mItem.isMusic();
        // Non-music items show play and next at half opacity with their buttons disabled. Music
        // items show them fully and enabled.
        layoutTapPlay.setAlpha(isEnablePlay?1.0f:0.5f);
        layoutTapNext.setAlpha(isEnablePlay?1.0f:0.5f);
        imageButtonTapPlay.setEnabled(isEnablePlay);
        imageButtonTapNext.setEnabled(isEnablePlay);
    }
}
