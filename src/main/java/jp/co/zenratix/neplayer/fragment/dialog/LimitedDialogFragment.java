/*
 * A dialog for a limited version with a purchase button and a close button. It shows the app logo
 * and a payment message built from the app name, and each button reports its own result code to
 * the caller before closing.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class LimitedDialogFragment extends NPDialogFragment
{
	private Button buttonPurchase;
	private Button buttonClose;

	private TextView textViewPayment;
	private ImageView imageViewLogo;

	public static final LimitedDialogFragment newInstance()
	{
		LimitedDialogFragment f = new LimitedDialogFragment();

		return f;
	}

	@Override
	public String getFragmentTag()
	{
		return LimitedDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_dialog_limited;
	}

	@Override
	protected double getHeightRate()
	{
		return 0;
	}

	@Override
	protected void makeUI(View v)
	{
		super.makeUI(v);

		buttonPurchase = (Button) v.findViewById(R.id.buttonPurchase);
		buttonClose = (Button) v.findViewById(R.id.buttonClose);

		buttonPurchase.setOnClickListener(layoutClickListener);
		buttonClose.setOnClickListener(layoutClickListener);

		imageViewLogo = (ImageView) v.findViewById(R.id.imageViewLogo);
		// The logo and the app name come from NePlayerUtil, so the same layout serves whichever
		// app variant is running.
		imageViewLogo.setImageResource(NePlayerUtil.getLogoResource());

		textViewPayment = (TextView) v.findViewById(R.id.textViewPayment);

		String appName = NePlayerUtil.getAppName(v.getContext());
		// The payment string is a format template filled with the app name.
		textViewPayment.setText(String.format(Locale.getDefault(), getString(R.string.IDS_LBL_SPLASH_PAYMENT_MAIN), appName));
	}

	private final View.OnClickListener layoutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both buttons start processing and never end it, so only the first tap before closing
			// takes effect.
			if (isProcessing()) {
				return;
			} else {
				if (v.getId() == R.id.buttonClose) {
					startProccess();
					// Close sends result 1 and Purchase sends 3; the caller decides what to do
					// with each.
					sendResult(1, 0);
					closeDialog();
				} else if (v.getId() == R.id.buttonPurchase) {
					startProccess();
					sendResult(3, 0);
					closeDialog();
				}
			}
		}
	};
}
