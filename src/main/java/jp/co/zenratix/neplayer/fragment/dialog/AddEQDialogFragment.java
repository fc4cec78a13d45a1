/*
 * Asks the user for a name through the text-input mode of AlertDialogFragment and hands a
 * non-empty name back through sendResult. Returning true from isNeedInput makes the base class
 * show the input field and save row and raise the keyboard. getTitleText also sets the explanation
 * and default name.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.widget.Toast;

import jp.co.zenratix.neplayer_ver2.R;

public class AddEQDialogFragment  extends AlertDialogFragment {
	/**
	 * Set by newInstance to the most recently created instance.
	 */
	private static AddEQDialogFragment dialogFragment;
	
	public static final AddEQDialogFragment newInstance() {
		dialogFragment = new AddEQDialogFragment();
		return dialogFragment;
	}
	
	@Override
	protected boolean isNeedInput() {
		return true;
	}
	
	@Override
	public String getFragmentTag() {
		return AddEQDialogFragment.class.getName();
	}
	
	@Override
	protected String getTitleText() {
		// These setters run inside the base makeUI's call to getTitleText. That call happens
		// before makeUI reads explanationText and getDefaultText, which is why the values set here
		// appear in the dialog.
		setTitleExplanation(getString(R.string.IDS_TITLE_SAVEMESSAGE));
		setDefaultText(getString(R.string.CUSTOM_EQ_DEFAULT_NAME));
		return getString(R.string.IDS_TITLE_SAVEDIALOG);
	}
	
	@Override
	protected void onClickedPositiveButton() {
		String name = getText();
		// Example: "" or null keeps the dialog open and shows the save message as a short toast,
		// while "Rock" is sent and the dialog closes.
		if (name != null && name.length() > 0) {
			sendResult(3, name);
			closeDialog();
		} else {
			Toast toast = Toast.makeText(getActivity(), getString(R.string.IDS_TITLE_SAVEMESSAGE), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
