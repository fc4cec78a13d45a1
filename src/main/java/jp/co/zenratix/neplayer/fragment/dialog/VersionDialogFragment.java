package jp.co.zenratix.neplayer.fragment.dialog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class VersionDialogFragment extends NPDialogFragment {

	/**
	 * Result code sent with the privacy-policy dialog; the licence link sends the literal code 3
	 * instead.
	 */
	public static final int RESULT_PRIVACY_POLICY = 101;

	public static final VersionDialogFragment newInstance() {
		VersionDialogFragment frag = new VersionDialogFragment();
		return frag;
	}

	private TextView  textViewVersion;
	private TextView  textViewLicence;
	private TextView  textViewPrivacyPolicy;

	@Override
	public String getFragmentTag(){
		// The fully qualified class name is used as the tag, so it differs from the tag of every
		// other fragment class.
		return VersionDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_version;
	}

	@Override
	protected void makeUI(View viewRoot) {
		super.makeUI(viewRoot);
		textViewVersion = (TextView) viewRoot.findViewById(R.id.textViewVersion);
		textViewLicence = (TextView) viewRoot.findViewById(R.id.textViewLicence);
		textViewPrivacyPolicy = (TextView) viewRoot.findViewById(R.id.textViewPrivacyPolicy);

		textViewLicence.setOnClickListener(listerClicked);

		textViewPrivacyPolicy.setOnClickListener(listerClicked);

		// If the package lookup fails, pi stays null and the version is shown as an empty string
		// rather than aborting the dialog.
		PackageInfo pi = null;
		try {
			PackageManager pm = viewRoot.getContext().getPackageManager();
			pi = pm.getPackageInfo(viewRoot.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String versionName = "";
		if (pi != null) {
			versionName = pi.versionName;
		}
		String strCopyright = getString(R.string.label_version_copyright);
		if ("ASUS".equals(ProductDefine.getVariation())) {
			// ASUS版だけ、著作権表記の年を変更する
			strCopyright = strCopyright.replace("2014", "2020");
		}
		textViewVersion.setText(String.format(Locale.getDefault(), strCopyright,NePlayerUtil.getAppName(viewRoot.getContext()), versionName));

		// プライバシーポリシーのリンクをつける
		String strLinkText = "<u>" +getString(R.string.IDS_LBL_IMPORT_SETTING_RW_WPS) + "</u>";
		// Wrapping the label in <u> and parsing it with Html.fromHtml makes the text view render
		// it underlined.
		textViewPrivacyPolicy.setText(Html.fromHtml(strLinkText));
	}
	
	
	private final View.OnClickListener listerClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( isProcessing()) {
				// 2度押し防止
				return;
			}
			// The flag is set before the switch, and every branch, including views with unknown
			// IDs, calls endProccess afterwards so later taps are accepted again.
			startProccess();
			switch ( v.getId()) {
				case R.id.textViewLicence: {
					sendResult(3,new LicenseDialogFragment());
					closeDialog();
					endProccess();
				}break;
				case R.id.textViewPrivacyPolicy: {
					sendResult(RESULT_PRIVACY_POLICY,new PrivacyPolicyDialogFragment());
					closeDialog();
					endProccess();
				}break;
				default: {
					endProccess();
				}break;
			}
		}
	};

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
