/*
 * Shows a frameless dialog that the user cannot cancel, with a progress bar and an optional
 * caption. newInstance stores non-null text under the "mTitle" argument key. onCreateView reads it
 * back with "" as the default and hides the caption when the text is empty.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class CommonProgressDialogFragment extends CustomDialogFragment {
	public static final String TAG = CommonProgressDialogFragment.class.getName();
	private ProgressBar progressBar;
	private TextView textViewTitle;

	/**
	 * A null text stores no key, so onCreateView falls back to "" and hides the caption. An empty
	 * string has the same effect.
	 */
	public static final CommonProgressDialogFragment newInstance(String text) {
		CommonProgressDialogFragment fragment = new CommonProgressDialogFragment();

		Bundle args = new Bundle();
		if (text != null) {
			args.putString("mTitle", text);
		}
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting cancelable to false means back presses and outside taps do not dismiss the
		// dialog, so its owner must close it.
		setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
		/****** コントロールの設定 */
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// Relies on the arguments bundle that newInstance always sets.
		String displayText = getArguments().getString("mTitle", "");
		if (displayText.length() > 0) {
			textViewTitle.setText(displayText);
			textViewTitle.setVisibility(View.VISIBLE);
		} else {
			textViewTitle.setVisibility(View.GONE);
		}
		
		return view;
	}

}
