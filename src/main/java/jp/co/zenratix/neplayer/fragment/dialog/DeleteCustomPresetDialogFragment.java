package jp.co.zenratix.neplayer.fragment.dialog;

import jp.co.zenratix.neplayer_ver2.R;

public class DeleteCustomPresetDialogFragment extends AlertDialogFragmentwithTextButton {

    private static DeleteCustomPresetDialogFragment dialogFragment;
    private String existingName;

    /**
     * Each call replaces the static dialogFragment. getTitleText writes its explanation into that
     * latest instance.
     */
    public static final DeleteCustomPresetDialogFragment newInstance() {
        dialogFragment = new DeleteCustomPresetDialogFragment();
        return dialogFragment;
    }

    @Override
    public String getFragmentTag() {
        return DeleteCustomPresetDialogFragment.class.getName();
    }

    @Override
    protected String getTitleText() {
        // The title is existingName, so setExistingName must be called before the title is built,
        // or it is null.
        dialogFragment.setTitleExplanation(getString(R.string.CUSTOM_PRESET_DELETE_ENTRY));
        return existingName;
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
        this.existingName = name;
    }
}
