/*
 * Shows a legal information page whose contact phone section is shown or hidden by a boolean
 * resource. Tapping the form text opens that text as a URL in a viewer, and tapping either phone
 * number opens the dialer prefilled with that number. If no app can handle the intent, the tap
 * does nothing.
 */
package jp.co.zenratix.neplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer_ver2.R;

public class SpecifiedCommercialTransactionsLawActivity extends AppBaseActivity {

	// Telephone
	private TextView textViewTelephoneFree;
	private TextView textViewTelephonePay;
	private TextView textViewForm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_specified_commercial_transactions_law);

		// 問い合わせ先表示切替
		ViewGroup layoutTelephone = (ViewGroup)findViewById(R.id.layoutTelephone);
		// When the layout has no phone section, the resource flag is not consulted.
		if (layoutTelephone != null) {
			boolean isVisbleTelephone = getResources().getBoolean(R.bool.use_contactus_telephone);
			if (isVisbleTelephone) {
				layoutTelephone.setVisibility(View.VISIBLE);
			} else {
				layoutTelephone.setVisibility(View.GONE);
			}
		}
		textViewTelephoneFree = (TextView)findViewById(R.id.textViewTelephoneFree);
		textViewTelephoneFree.setOnClickListener(listenerClick);
		textViewTelephonePay = (TextView)findViewById(R.id.textViewTelephonePay);
		textViewTelephonePay.setOnClickListener(listenerClick);
		textViewForm = (TextView)findViewById(R.id.textViewForm);
		textViewForm.setOnClickListener(listenerClick);
	}

	/** イベント */
	private final View.OnClickListener listenerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The displayed text is used directly as the target, so a number shown as 0120
				// becomes the URI tel:0120.
				switch (v.getId()) {
				case R.id.textViewForm:
					{
						String formUrl = textViewForm.getText().toString();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formUrl));
						startActivity(intent);
					}
					break;
				case R.id.textViewTelephoneFree:
					{
						String tel = textViewTelephoneFree.getText().toString();
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
						startActivity(intent);
					}
					break;
				case R.id.textViewTelephonePay:
					{
						String tel = textViewTelephonePay.getText().toString();
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
						startActivity(intent);
					}
					break;
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean isShowStorageButton() {
		return false;
	}
}
