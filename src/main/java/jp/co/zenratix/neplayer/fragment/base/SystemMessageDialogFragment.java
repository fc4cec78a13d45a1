/*
 * Shows a one-button alert dialog with a message supplied through fragment arguments, and reports
 * back through sendResult when OK is pressed. newInstance stores the message in a Bundle, and
 * onCreateDialog reads it back to build the dialog.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class SystemMessageDialogFragment extends CustomDialogFragment {
	public static final String TAG = SystemMessageDialogFragment.class.getName();

	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	/**
	 * Use this factory rather than the bare constructor, since onCreateDialog dereferences
	 * getArguments() and throws a NullPointerException when no arguments were set.
	 */
	public static final SystemMessageDialogFragment newInstance(String message) {
		SystemMessageDialogFragment fragment = new SystemMessageDialogFragment();
		Bundle arg = new Bundle();
		arg.putString(ARG_MESSAGE, message);
		fragment.setArguments(arg);
		return fragment;
	}

	public SystemMessageDialogFragment() {
	}

	/* (非 Javadoc)
	 * @see android.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/* (非 Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arg = getArguments();
		String message = arg.getString(ARG_MESSAGE);
		return getConfirmDialog(getActivity(), null, message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends result code 3 with null data when the user presses OK.
						sendResult(3, null);
					}

				});
	}

	/**
	 * The title is null here, so the dialog shows no title. The button label comes from the
	 * platform's OK string resource.
	 */
	private static Dialog getConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, listner);
		return builder.create();
	}
}
