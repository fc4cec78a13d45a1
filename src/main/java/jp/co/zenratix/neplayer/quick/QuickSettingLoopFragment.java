/*
 * Edits the repeat mode of one quick-setting item passed in the arguments under "mItem". Each of
 * the three buttons writes a repeat value to the item, redraws the buttons and then saves the item
 * through QuickSettingHelper.updateItem. The item is changed in place, so the selection shown and
 * the value saved always agree. The fragment must be built with newInstance and a non-null item,
 * because onCreateView already reads mItem through updateUI.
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

public class QuickSettingLoopFragment extends SongBaseFragment implements View.OnClickListener {
    public static final String TAG = QuickSettingLoopFragment.class.getName();


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuickSettingLoopFragment.
     */
    public static QuickSettingLoopFragment newInstance(QuickSettingItem item) {
        QuickSettingLoopFragment fragment = new QuickSettingLoopFragment();
        Bundle args = createBundle(item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the item under "mItem", the key onCreate reads back.
     */
    public static Bundle createBundle(QuickSettingItem item) {
        Bundle args = new Bundle();
        args.putParcelable("mItem", item);
        return args;
    }

    private QuickSettingItem mItem = null;
    private ImageButton imageButtonRepeatNone;
    private ImageButton imageButtonRepeatOne;
    private ImageButton imageButtonRepeatAll;
    private ViewGroup layoutRepeatNone;
    private ViewGroup layoutRepeatOne;
    private ViewGroup layoutRepeatAll;
    private ViewGroup layoutRepeatNoneSeparator;
    private ViewGroup layoutRepeatOneSeparator;
    private ViewGroup layoutRepeatAllSeparator;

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

    // repeat: 0 = none, 1 = one, 2 = all
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButtonRepeatNone:
                // Every case updates the field, then redraws, then saves, so the buttons show the
                // new value even before the helper writes it.
                mItem.setRepeat(0);
                updateUI();
                updateQuick();
                break;

            case R.id.imageButtonRepeatOne:
                mItem.setRepeat(1);
                updateUI();
                updateQuick();
                break;

            case R.id.imageButtonRepeatAll:
                mItem.setRepeat(2);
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
        View view = inflater.inflate(R.layout.fragment_quick_repeat, container, false);

        imageButtonRepeatNone = (ImageButton) view.findViewById(R.id.imageButtonRepeatNone);
        imageButtonRepeatOne = (ImageButton) view.findViewById(R.id.imageButtonRepeatOne);
        imageButtonRepeatAll = (ImageButton) view.findViewById(R.id.imageButtonRepeatAll);
        layoutRepeatNone = (ViewGroup) view.findViewById(R.id.layoutRepeatNone);
        layoutRepeatOne = (ViewGroup) view.findViewById(R.id.layoutRepeatOne);
        layoutRepeatAll = (ViewGroup) view.findViewById(R.id.layoutRepeatAll);
        layoutRepeatNoneSeparator = (ViewGroup) view.findViewById(R.id.layoutRepeatNoneSeparator);
        layoutRepeatOneSeparator = (ViewGroup) view.findViewById(R.id.layoutRepeatOneSeparator);
        layoutRepeatAllSeparator = (ViewGroup) view.findViewById(R.id.layoutRepeatAllSeparator);

        // Only the buttons take clicks here; the surrounding row layouts are looked up but have no
        // listeners.
        imageButtonRepeatNone.setOnClickListener(this);
        imageButtonRepeatOne.setOnClickListener(this);
        imageButtonRepeatAll.setOnClickListener(this);
        // Draws the stored repeat value before the first click, so an existing setting opens with
        // its current choice shown.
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
        // The selected button gets image level 1 and the others level 0. For example, repeat 2
        // gives All level 1, with None and One at 0.
        imageButtonRepeatNone.setImageLevel(mItem.getRepeat() == 0 ? 1 : 0);
        imageButtonRepeatOne.setImageLevel(mItem.getRepeat() == 1 ? 1 : 0);
        imageButtonRepeatAll.setImageLevel(mItem.getRepeat() == 2 ? 1 : 0);
    }
}
