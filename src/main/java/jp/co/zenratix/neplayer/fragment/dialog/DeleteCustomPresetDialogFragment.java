package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;

import jp.co.zenratix.neplayer_ver2.R;

public class DeleteCustomPresetDialogFragment extends AlertDialogFragmentwithTextButton {

    private static DeleteCustomPresetDialogFragment dialogFragment;
    private static final String KEY_EXISTING_NAME = "existingName";

    /**
     * Each call replaces the static dialogFragment. getTitleText writes its explanation into the
     * instance that builds the title.
     */
    public static final DeleteCustomPresetDialogFragment newInstance() {
        dialogFragment = new DeleteCustomPresetDialogFragment();
        dialogFragment.setArguments(new Bundle());
        return dialogFragment;
    }

    @Override
    public String getFragmentTag() {
        return DeleteCustomPresetDialogFragment.class.getName();
    }

    @Override
    protected String getTitleText() {
        // The title is the existing name, kept in the arguments so that it survives recreation.
        // setExistingName must be called before the title is built, or it is null.
        setTitleExplanation(getString(R.string.CUSTOM_PRESET_DELETE_ENTRY));
        return getArguments().getString(KEY_EXISTING_NAME);
    }

    @Override
    protected boolean isNeedInput() {
        return false;
    }

    @Override
    protected void onClickedPositiveButton() {
        // Sends request code 3 with getText(). isNeedInput is false.
        sendResult(3, getText());
        closeDialog();
    }

    public void setExistingName(String name) {
        getArguments().putString(KEY_EXISTING_NAME, name);
    }
}
