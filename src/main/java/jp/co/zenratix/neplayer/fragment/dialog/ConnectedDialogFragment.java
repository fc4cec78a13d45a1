/*
 * Shows the specifications of a connected DAC in a dialog. newInstance stores the device name in
 * the arguments. makeUI looks that name up with RadiusDacInfo.getDacInfo, fills the photo and six
 * text rows from the returned record, and wires the close button. If no record matches the name,
 * the dialog closes before any view is filled.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class ConnectedDialogFragment extends NPDialogFragment {

	/**
	 * Each view field is assigned in makeUI and null-checked there, so a layout that lacks one of
	 * these ids just leaves that item empty.
	 */
	private ImageView imageViewPhoto;
	private TextView textViewModel;
	private TextView textViewFrequency;
	private TextView textViewSNRate;
	private TextView textViewDistoritionFactor;
	private TextView textViewBit;
	private TextView textViewSampling;
	private Button buttonClose;

	/**
	 * The name is kept under "mDacName" in the arguments rather than in a field, so makeUI can
	 * read it again after the fragment is recreated.
	 */
	public static final ConnectedDialogFragment newInstance(String deviceName) {
		ConnectedDialogFragment dialog = new ConnectedDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("mDacName", deviceName);
		dialog.setArguments(arguments);
		return dialog;
	}

	public ConnectedDialogFragment() {
	}

	@Override
	public String getFragmentTag() {
		return ConnectedDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_connected;
	}

	@Override
	protected void makeUI(View layout) {
		super.makeUI(layout);

		RadiusDacInfo dacInfo = RadiusDacInfo.getDacInfo(getArguments().getString("mDacName"));
		if (dacInfo == null) {
			closeDialog();
			return;
		}

		imageViewPhoto = (ImageView) layout.findViewById(R.id.imageViewPhoto);
		if (imageViewPhoto != null) {
			imageViewPhoto.setImageResource(dacInfo.getImageResourceId());
		}
		textViewModel = (TextView) layout.findViewById(R.id.textViewModel);
		if (textViewModel != null) {
			// Each row reads its text from the record by a fixed key string, for example
			// "Key:Model" for the model row.
			textViewModel.setText(dacInfo.getValue("Key:Model"));
		}
		textViewFrequency = (TextView) layout.findViewById(R.id.textViewFrequency);
		if (textViewFrequency != null) {
			textViewFrequency.setText(dacInfo.getValue("Key:Frequency"));
		}
		textViewSNRate = (TextView) layout.findViewById(R.id.textViewSNRate);
		if (textViewSNRate != null) {
			textViewSNRate.setText(dacInfo.getValue("Key:SNRatio"));
		}
		textViewDistoritionFactor = (TextView) layout.findViewById(R.id.textViewDistoritionFactor);
		if (textViewDistoritionFactor != null) {
			textViewDistoritionFactor.setText(dacInfo.getValue("Key:DistortionFactor"));
		}
		textViewBit = (TextView) layout.findViewById(R.id.textViewBit);
		if (textViewBit != null) {
			textViewBit.setText(dacInfo.getValue("Key:BitNumber"));
		}
		textViewSampling = (TextView) layout.findViewById(R.id.textViewSampling);
		if (textViewSampling != null) {
			textViewSampling.setText(dacInfo.getValue("Key:SamplingFrequency"));
		}
		buttonClose = (Button) layout.findViewById(R.id.buttonClose);
		if (buttonClose != null) {
			buttonClose.setOnClickListener(listenerClicked);
		}
	}

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A click that arrives while isProcessing is true is dropped. startProccess is called
			// before acting, and for the close button the dialog closes without reaching
			// endProccess.
			if (isProcessing()) {
				return;
			}
			startProccess();

			if (v.getId() == R.id.buttonClose) {
				closeDialog();
				return;
			}
			endProccess();
		}
	};

}
