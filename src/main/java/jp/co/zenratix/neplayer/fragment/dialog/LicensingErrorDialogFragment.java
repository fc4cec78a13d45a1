/*
 * A blocking licensing-error dialog that puts the given error code text into a localized
 * description. It can be closed only with its button, which sends a result and closes the dialog.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class LicensingErrorDialogFragment extends NPDialogFragment
{
	private Button buttonClose;
	private TextView textViewAlert;

	public static final LicensingErrorDialogFragment newInstance(String errorCodeText)
	{
		LicensingErrorDialogFragment f = new LicensingErrorDialogFragment();

		Bundle args = new Bundle();
		// The code travels in the arguments bundle, so it is still there if the fragment is
		// recreated.
		args.putString("mErrorCodeText", errorCodeText);
		f.setArguments(args);

		return f;
	}

	@Override
	public String getFragmentTag()
	{
		return LicensingErrorDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_dialog_licensing_error;
	}

	@Override
	protected void makeUI(View v)
	{
		super.makeUI(v);

		String text;
		textViewAlert = (TextView) v.findViewById(R.id.textViewAlert);
		if (textViewAlert != null) {
			// The description resource is a format string that receives the error code text as its
			// argument.
			text = String.format(Locale.getDefault(), getString(R.string.label_license_error_description), getArguments().getString("mErrorCodeText"));
			textViewAlert.setText(text);
		}

		buttonClose = (Button) v.findViewById(R.id.buttonClose);
		if (buttonClose != null) {
			buttonClose.setOnClickListener(listenerClick);
		}

		// Back and outside touches cannot dismiss it, so every close goes through buttonClose and
		// sends a result.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
	}

	private final View.OnClickListener listenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (isProcessing()) return;

			if (v.getId() == R.id.buttonClose) {
				startProccess();
				// Sends code 3 with no payload, the same code the other dialogs send from their
				// confirming button.
				sendResult(3, null);
				closeDialog();
				endProccess();
			}
		}
	};
}
