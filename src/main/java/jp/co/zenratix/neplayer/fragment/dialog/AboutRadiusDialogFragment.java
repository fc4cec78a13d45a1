/*
 * Shows a dialog built from fragment_dialog_about_radius that names the app in its text and turns
 * a tap on one of five areas into a result code. makeUI looks up each area and attaches the one
 * shared click listener to every area it finds. The listener maps the tapped view's id to one of
 * the RESULT_ constants, passes it with the number 3 to sendResult, and closes the dialog.
 * startProccess is called before each result is sent, and the listener does nothing while
 * isProcessing reports true.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class AboutRadiusDialogFragment extends NPDialogFragment {
	/**
	 * Result codes sent by the click listener, one per tappable area. The values 1 to 5 are
	 * distinct, so the receiver can tell which area was tapped.
	 */
	public static final int RESULT_HP = 1;
	public static final int RESULT_LCH61 = 2;
	public static final int RESULT_HP_NHR11_21 = 3;
	public static final int RESULT_HP_NZD11 = 4;
    public static final int RESULT_HP_TWF31_41 = 5;
	private FrameLayout frameLayoutRadius;
	private LinearLayout linearLayoutRK;
	private LinearLayout linearLayoutHP_NHR11_21;
	private LinearLayout linearLayoutHP_NZD11;
	private LinearLayout linearLayoutHP_TWF31_41;

	public static final AboutRadiusDialogFragment newInstance() {
		return new AboutRadiusDialogFragment();
	}
	
	@Override
	public String getFragmentTag() {
		return AboutRadiusDialogFragment.class.getName();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_about_radius;
	}
	
	@Override
	protected void makeUI(View view) {
		super.makeUI(view);
		
		TextView textViewDacProductInfo = view.findViewById(R.id.textViewDacProductInfo);
		// The string from label_dac_product_info2 is used as a format pattern and filled with the
		// app name, formatted under the device's default locale.
		textViewDacProductInfo.setText(String.format(Locale.getDefault(), getString(R.string.label_dac_product_info2),
				NePlayerUtil.getAppName(view.getContext())));
		
		frameLayoutRadius = view.findViewById(R.id.frameLayoutRadius);
		linearLayoutRK = view.findViewById(R.id.linearLayoutRK);
		linearLayoutHP_NHR11_21 = view.findViewById(R.id.linearLayoutHP_NHR11_21);
		linearLayoutHP_NZD11 = view.findViewById(R.id.linearLayoutHP_NZD11);
		linearLayoutHP_TWF31_41 = view.findViewById(R.id.linearLayoutHP_TWF31_41);

		// Each area is optional in the layout. A missing id leaves its field null, and that area
		// gets no listener, so it can never produce a result.
		if (frameLayoutRadius != null) {
			frameLayoutRadius.setOnClickListener(linearLayoutRadiusClickListener);
		}
		if (linearLayoutRK != null) {
			linearLayoutRK.setOnClickListener(linearLayoutRadiusClickListener);
		}
		if (linearLayoutHP_NHR11_21 != null) {
			linearLayoutHP_NHR11_21.setOnClickListener(linearLayoutRadiusClickListener);
		}
		if (linearLayoutHP_NZD11 != null) {
			linearLayoutHP_NZD11.setOnClickListener(linearLayoutRadiusClickListener);
		}
		if (linearLayoutHP_TWF31_41 != null) {
			linearLayoutHP_TWF31_41.setOnClickListener(linearLayoutRadiusClickListener);
		}
	}

	/**
	 * One listener serves all five areas and chooses the result by the clicked view's id.
	 */
	private final View.OnClickListener linearLayoutRadiusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click that comes while isProcessing reports true is dropped. Each branch below
			// calls startProccess before sending.
			if (isProcessing()) {
				return;
			}

			// Example: a tap on frameLayoutRadius sends RESULT_HP (1), and a tap on linearLayoutRK
			// sends RESULT_LCH61 (2). A view whose id matches no branch does nothing and leaves
			// the dialog open.
			if (v.getId() == R.id.frameLayoutRadius) {
				startProccess();
				sendResult(3, AboutRadiusDialogFragment.RESULT_HP);
				closeDialog();
				
			} else if (v.getId() == R.id.linearLayoutRK) {
				startProccess();
				sendResult(3, AboutRadiusDialogFragment.RESULT_LCH61);
				closeDialog();
				
			} else if (v.getId() == R.id.linearLayoutHP_NHR11_21) {
				startProccess();
				sendResult(3, AboutRadiusDialogFragment.RESULT_HP_NHR11_21);
				closeDialog();
			} else if (v.getId() == R.id.linearLayoutHP_NZD11) {
				startProccess();
				sendResult(3, AboutRadiusDialogFragment.RESULT_HP_NZD11);
				closeDialog();
			} else if (v.getId() == R.id.linearLayoutHP_TWF31_41) {
				startProccess();
				sendResult(3, AboutRadiusDialogFragment.RESULT_HP_TWF31_41);
				closeDialog();
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
