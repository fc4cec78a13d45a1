/*
 * Shows the privacy policy layout as a dialog, with no arguments and no behavior of its own;
 * makeUI and onActivityCreated only defer to NPDialogFragment.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プライバシーポリシー
 */
public class PrivacyPolicyDialogFragment extends NPDialogFragment
{
	/**
	 * PrivacyPolicyDialogFragmentオブジェクトを取得する。
	 *
	 * @return PrivacyPolicyDialogFragmentオブジェクトを返す。
	 */
	public static final PrivacyPolicyDialogFragment newInstance(){
		// No arguments bundle is set, so getArguments would return null here; nothing in this
		// class reads it.
		final PrivacyPolicyDialogFragment fragment = new PrivacyPolicyDialogFragment();
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return PrivacyPolicyDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_privacypolicy;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
