/*
 * A contact-information dialog whose phone numbers and form link are taken from the text of their
 * views. Tapping a number opens the dialer with it, and tapping the form opens it as a URL. Each
 * view is optional in the layout, and the phone section shows or hides according to a boolean
 * resource.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class InformationDialogFragment extends NPDialogFragment
{
	private ViewGroup layoutTelephone;

	private TextView textViewTelephoneFree;
	private TextView textViewTelephonePay;
	private TextView textViewForm;

	public static final InformationDialogFragment newInstance()
	{
		InformationDialogFragment f = new InformationDialogFragment();
		return f;
	}

	@Override
	public String getFragmentTag()
	{
		return InformationDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_dialog_information;
	}

	@Override
	protected void makeUI(View v)
	{
		super.makeUI(v);

		layoutTelephone = (ViewGroup) v.findViewById(R.id.layoutTelephone);
		// Views are null-checked because a layout variant may leave them out.
		if (layoutTelephone != null) {
			if (getResources().getBoolean(R.bool.use_contactus_telephone)) {
				layoutTelephone.setVisibility(View.VISIBLE);
			} else {
				layoutTelephone.setVisibility(View.GONE);
			}
		}


		textViewTelephoneFree = (TextView) v.findViewById(R.id.textViewTelephoneFree);
		if (textViewTelephoneFree != null)
			textViewTelephoneFree.setOnClickListener(listenerClick);

		textViewTelephonePay = (TextView) v.findViewById(R.id.textViewTelephonePay);
		if (textViewTelephonePay != null)
			textViewTelephonePay.setOnClickListener(listenerClick);

		textViewForm = (TextView) v.findViewById(R.id.textViewForm);
		if (textViewForm != null)
			textViewForm.setOnClickListener(listenerClick);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	private final View.OnClickListener listenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Drops taps that arrive while an earlier tap is still being handled.
			if (isProcessing()) return;

			switch (v.getId()) {
				case R.id.textViewTelephoneFree:
				{
					startProccess();
					try {
						String url = textViewTelephoneFree.getText().toString();
						// ACTION_DIAL only fills in the dialer; it does not place the call. The
						// shown text is prefixed with "tel:".
						Intent i = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+ url));
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					endProccess();
					break;
				}

				case R.id.textViewTelephonePay:
				{
					startProccess();
					try {
						String url = textViewTelephonePay.getText().toString();
						Intent i = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+ url));
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					endProccess();
					break;
				}

				case R.id.textViewForm:
				{
					try {
						String url = textViewForm.getText().toString();
						// The form view's text itself is the URL opened with ACTION_VIEW.
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					endProccess();
					break;
				}
			}
		}
	};
}
