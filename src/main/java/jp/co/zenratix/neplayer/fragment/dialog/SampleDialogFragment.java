/*
 * Shows a frameless, cancelable dialog built from a test layout whose one button closes it.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class SampleDialogFragment extends CustomDialogFragment {

	private Button buttonTest;

	@Override
	public String getFragmentTag() {
		return SampleDialogFragment.class.getName();
	}

	public static final SampleDialogFragment newInstance() {
		return new SampleDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStyle only takes effect when called before the dialog is created, hence onCreate;
		// STYLE_NO_FRAME leaves all visible framing to the inflated layout.
		setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_dialog_test, container, false);
		buttonTest = (Button) view.findViewById(R.id.buttonTest);
		buttonTest.setOnClickListener(listenerClicked);

		return view;
	}

	private View.OnClickListener listenerClicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clicks from any view other than buttonTest are ignored.
			if (view.getId() == R.id.buttonTest) {
				onButtonTest();
				return;
			}
		}
	};

	private void onButtonTest() {
		// Unlike dismiss, this does not throw if the host's state was already saved.
		dismissAllowingStateLoss();
	}
}
