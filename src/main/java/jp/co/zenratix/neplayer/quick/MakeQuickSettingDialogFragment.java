/*
 * Dialog that asks for a quick setting name, titled for adding or for editing. It sends the name
 * back only when the name is nonempty and not already stored. newInstance packs the mode and the
 * starting text into arguments, and onCreate reads them back. getTitleText also pushes the
 * explanation and the starting text into the base dialog.
 */
package jp.co.zenratix.neplayer.quick;

import android.os.Bundle;
import android.widget.Toast;

import jp.co.zenratix.neplayer.fragment.dialog.AlertDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class MakeQuickSettingDialogFragment extends AlertDialogFragment {
    private boolean mIsEditMode = false;
    private String mDefaultString = "";

    public static final MakeQuickSettingDialogFragment newInstance(boolean isEdit, String defaultString) {
        MakeQuickSettingDialogFragment fragment = new MakeQuickSettingDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("mIsEditMode",isEdit);
        // A null default is left out of the bundle, so onCreate reads it back as null and not as
        // an empty string.
        if (defaultString != null){
        	args.putString("mDefaultString", defaultString);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * DialogFragmentを作成時の処理です。<br>
     *  - 引数から編集モードと初期文字列を取得します。<br>
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!= null){
			mIsEditMode = getArguments().getBoolean("mIsEditMode");
	        mDefaultString = getArguments().getString("mDefaultString");
		}
    }

    @Override
    public String getFragmentTag() {
        return MakeQuickSettingDialogFragment.class.getName();
    }

	@Override
	protected String getTitleText() {
    	// These setters run each time the title is requested, so the explanation and the prefilled
    	// text are set together with the title.
    	setTitleExplanation(getString(R.string.IDS_LBL_QUICK_SETTING_DIALOG_LABEL));
    	setDefaultText(mDefaultString);
		if (mIsEditMode){
			return getString(R.string.IDS_LBL_QUICK_SETTING_EDIT);
		}
		return getString(R.string.IDS_LBL_QUICK_SETTING_ADD);
	}

	@Override
	protected boolean isNeedInput() {
		return true;
	}

	@Override
	protected void onClickedPositiveButton(){
		String name = getText();
        if (name != null && name.length() > 0) {
            // An existing name shows a message and returns without closing, so the user can change
            // it in place.
            if ( QuickSettingHelper.checkExists(getActivity().getApplicationContext(), name) ) {
                Toast.makeText(getActivity(), getString(R.string.IDS_LBL_QUICK_SETTING_ALREADY_CREATED), Toast.LENGTH_SHORT).show();
                return;
            }
            sendResult(3, name);
            closeDialog();
        } else {
            Toast.makeText(getActivity(), getString(R.string.IDS_LBL_QUICK_SETTING_DIALOG_EMPTY_MESSAGE), Toast.LENGTH_SHORT).show();
        }
	}
}
