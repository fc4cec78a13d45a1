/*
 * Asks for a new name for a custom preset, with the input prefilled with the existing name, and
 * sends the entered text with result code 3.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.widget.Toast;

import jp.co.zenratix.neplayer_ver2.R;

public class EditCustomPresetDialogFragment extends AlertDialogFragment {

    private static EditCustomPresetDialogFragment dialogFragment;
    /**
     * This value is held only in a field, not in the arguments. setExistingName must therefore run
     * before the title is built, and the value is lost if the fragment is recreated.
     */
    private String existingName;

    /**
     * As in the delete variant, the last instance created is kept statically. getTitleText sets
     * the explanation and default text on the instance being shown.
     */
    public static final EditCustomPresetDialogFragment newInstance() {
        dialogFragment = new EditCustomPresetDialogFragment();
        return dialogFragment;
    }

    @Override
    public String getFragmentTag() {
        return EditCustomPresetDialogFragment.class.getName();
    }

    @Override
    protected String getTitleText() {
        setTitleExplanation(getString(R.string.CUSTOM_PRESET_CHANGE_NAME_ENTRY));
        setDefaultText(existingName);
        return getString(R.string.CUSTOM_PRESET_CHANGE_NAME_TITLE);
    }

    @Override
    protected boolean isNeedInput() {
        return true;
    }

    @Override
    protected void onClickedPositiveButton() {

        String text = getText();
        // Null or empty input shows a toast and keeps the dialog open for another try.
        if (text != null && !text.isEmpty()) {
            sendResult(3, text);
            closeDialog();
        } else {
            Toast.makeText(getActivity(), getString(R.string.IDS_TITLE_SAVEMESSAGE), Toast.LENGTH_SHORT).show();
        }
    }

    public void setExistingName(String name) {
        this.existingName = name;
    }
}
