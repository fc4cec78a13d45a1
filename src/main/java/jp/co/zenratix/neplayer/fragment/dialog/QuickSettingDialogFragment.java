/*
 * Offers to delete one saved quick setting, identified by the long id passed to newInstance.
 * Choosing delete sends a QuickSettingDialogResult holding SELECT_MENU_DELETE and that id through
 * sendResult and closes the dialog. Cancel closes it without a result. Repeat taps are ignored
 * while the base class's processing flag is set.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * クイック設定ダイアログ
 */
public class QuickSettingDialogFragment extends NPDialogFragment
{
	//メニュー選択
	public static final int SELECT_MENU_DELETE = 1;

	/**
	 * QuickSettingDialogFragmentオブジェクトを取得する。
	 *
	 * @param quickSettingId クイック設定ID
	 * @return QuickSettingDialogFragmentオブジェクトを返す。
	 */
	public static final QuickSettingDialogFragment newInstance(long quickSettingId){
		final QuickSettingDialogFragment fragment = new QuickSettingDialogFragment();
		final Bundle args = new Bundle();
		// Read back under the same key only when the delete row is tapped.
		args.putLong("mQuickSettingId", quickSettingId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * An immutable pair handed through sendResult, so the receiver knows which stored setting the
	 * delete applies to.
	 */
	public static class QuickSettingDialogResult {
		private int mSelectedMenu = 0;
		private long mQuickSettingId = 0;

		public QuickSettingDialogResult(int selectedMenu, long quickSettingId){
			mSelectedMenu = selectedMenu;
			mQuickSettingId = quickSettingId;
		}

		public long getQuickSettingId(){
			return mQuickSettingId;
		}

		public int getSelectedMenu(){
			return mSelectedMenu;
		}
	};

	private long mQuickSettingId = 0;

	private LinearLayout linearLayoutDelete;
	private LinearLayout linearLayoutCancel;

	private View separatorDeleteData;

	@Override
	public String getFragmentTag() {
		return QuickSettingDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_quick_setting;
	}

	@Override
	protected double getHeightRate() {
		return 0.0;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		linearLayoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDelete);
		if(linearLayoutDelete != null) {
			linearLayoutDelete.setOnClickListener(listenerClicked);
		}

		separatorDeleteData = (View) view.findViewById(R.id.separatorDeleteData);
		if(separatorDeleteData != null) {
			// The separator is made visible whenever the layout contains it.
			separatorDeleteData.setVisibility(View.VISIBLE);
		}

		linearLayoutCancel = (LinearLayout) view.findViewById(R.id.linearLayoutCancel);
		if(linearLayoutCancel != null) {
			linearLayoutCancel.setOnClickListener(listenerClicked);
		}
	}

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isProcessing()) return;

			startProccess();

			switch(v.getId()){
			case R.id.linearLayoutDelete:
				// Bundle.getLong returns 0 if the key is absent, so without newInstance the result
				// would carry id 0.
				final long quickSettingId = getArguments().getLong("mQuickSettingId");

				//データを削除する
				sendResult(3, new QuickSettingDialogResult(SELECT_MENU_DELETE, quickSettingId));

				closeDialog();
				endProccess();
				break;

			case R.id.linearLayoutCancel:
				// Closes the dialog without sending a result.
				closeDialog();
				break;

			default:
				// Clears the flag for any unrecognized view so later taps still work.
				endProccess();
				break;
			}
		}
	};
}
