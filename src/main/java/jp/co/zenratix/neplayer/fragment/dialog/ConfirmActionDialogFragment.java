/*
 * Confirms a copy or move of music files to a storage target and then switches in place to a
 * progress view. The caller fills SaveParams through setDatas, and getTitleText turns its storage
 * and action strings into the question. Pressing the positive button locks the dialog, sets
 * mIsShowProgress, swaps in the progress layout and calls sendResult. The owner then drives
 * updateProgressValue. SaveParams is written to and read from the instance-state bundle, so a
 * recreated dialog can come back already showing progress.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.type.FileActionType;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

/**
 *  コピーと移動用のダイアログ
 */
public class ConfirmActionDialogFragment extends AlertDialogFragment {
	public static final String DIALOG_TAG = ConfirmActionDialogFragment.class.getName();
	/**
	 * All state that must survive recreation lives here and is saved as one Serializable object.
	 */
	private SaveParams mSaveParams = new SaveParams();
	private LinearLayout linearLayoutContents;
	private LinearLayout layoutProgress;
	private TextView textViewProgressTitle;
	private ProgressBar progressBar;

	private static class SaveParams implements Serializable {
		private static final long serialVersionUID = 3858817746853752196L;

		/** コピー・移動の処理中フラグ */
		public boolean mIsShowProgress;

		/** 転送先のストレージ種別 */
		public String mStorageType;

		/** ファイル操作のタイプ */
		public String mFileActionType;

		/** ファイルクラスのリスト */
		public List<Music> mMusicList;

	}

	/**
	 * Falls back to label_confirm_execute when the params are null or either name lookup returns
	 * null. Otherwise the storage name and then the action name fill label_storage_action.
	 */
	private String getMessage(){
		if (mSaveParams == null) {
			return getString(R.string.label_confirm_execute);
		}

		// 表示文字の作成
		String targetName = StorageType.getStorageName(getResources(),
				mSaveParams.mStorageType);
		String actionName = FileActionType.getActionName(getResources(),
				mSaveParams.mFileActionType);

		if (targetName == null || actionName == null) {
			return getString(R.string.label_confirm_execute);
		}
		return String.format(Locale.getDefault(), getString(R.string.label_storage_action),
				targetName, actionName);
	}

	public static final ConfirmActionDialogFragment newInstance() {
		return new ConfirmActionDialogFragment();
	}

	public void close() {
		closeDialog();
	}

	@Override
	public String getFragmentTag() {
		return ConfirmActionDialogFragment.class.getName();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_input_file;
	}




	@Override
	protected boolean isNeedInput() {
		return false;
	}
	
	@Override
	protected String getTitleText() {
		return getMessage();
	}
	
	@Override
	protected 	void onClickedPositiveButton() {
		//ボタンを押した後はキャンセル無効
		this.startProccess();
		// Cancelling is disabled so the dialog cannot be dismissed mid-operation. The progress
		// flag is set before the layout switch so that a recreation during the work brings the
		// progress view back. The result carries no payload.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		
		mSaveParams.mIsShowProgress = true;
		showProgressLayout();

		sendResult(3, null);
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		// コントロールの作成・設定
		linearLayoutContents = view.findViewById(R.id.linearLayoutContents);
		layoutProgress = view.findViewById(R.id.layoutProgress);
		textViewProgressTitle = view.findViewById(R.id.textViewProgressTitle);
		progressBar = view.findViewById(R.id.progressBar);

		// 表示制御
		if (mSaveParams.mIsShowProgress) {
			//まず、キャンセルの禁止
			setCancelable(false);
			getDialog().setCanceledOnTouchOutside(false);
			//処理中のためフラグをON
			startProccess();
			
			// On recreation with work under way, the dialog is rebuilt locked, with the progress
			// view shown and the bar at 0 until the owner's next update.
			showProgressLayout();
			updateProgressValue(0);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key is the runtime class name plus "mSaveParams", and onRestoreInstanceState must
		// build it the same way to find the object.
		super.onSaveInstanceState(outState);
		// Fragmentの状態維持用情報
		outState.putSerializable(this.getClass().getName() + "mSaveParams", mSaveParams);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fragmentの状態復帰用情報
		if (savedInstanceState != null) {
			// Replaces the current params with the saved object. If the key is absent this yields
			// null, which getMessage and setDatas check for.
			mSaveParams = (SaveParams) savedInstanceState.getSerializable(this.getClass().getName() + "mSaveParams");
		}
	}

	/*******************************************************************
	 *
	 * ダイアログ設定
	 *
	 *******************************************************************/
	/**
	 * 表示内容の設定
	 */
	public void setDatas(String targetName, String actionName,
			List<Music> srcFiles) {
		if (mSaveParams == null) { //考えにくいが防衛処理
			mSaveParams = new SaveParams();
		}

		// The strings are kept as given: getMessage maps them to display names, and
		// showProgressLayout compares the action with "MOVE" and "COPY". The list reference is
		// stored, and its size becomes the progress maximum.
		mSaveParams.mStorageType = targetName;
		mSaveParams.mFileActionType = actionName;
		mSaveParams.mMusicList = srcFiles;
	}

	/*****************************************************************
	 *
	 * 進捗ダイアログ関係
	 *
	 *****************************************************************/

	public void updateProgressValue(int value) {
		// If the progress view is not showing yet, it is switched in first, so this can be called
		// without going through onClickedPositiveButton.
		if (layoutProgress != null && layoutProgress.getVisibility() != View.VISIBLE) {
			showProgressLayout();
		}
		
		if (progressBar != null) {
			// value counts files against a maximum of the list size. For example, with 4 files a
			// value of 2 fills half the bar.
			progressBar.setProgress(value);
		}
	}
	
	private void showProgressLayout() {
		//layoutProgress
		if (linearLayoutContents != null) {
			// INVISIBLE rather than GONE keeps the hidden contents' space in the layout.
			linearLayoutContents.setVisibility(View.INVISIBLE);
		}
		if (layoutProgress != null) {
			layoutProgress.setVisibility(View.VISIBLE);
		}

		if (textViewProgressTitle != null) {
			String titleText = "";
			// Needs mFileActionType and mMusicList set by setDatas beforehand. An action other
			// than "MOVE" or "COPY" leaves the progress title empty.
			if (mSaveParams.mFileActionType.equals("MOVE")) {
				titleText = getString(R.string.label_storage_move_message);
			} else if (mSaveParams.mFileActionType.equals("COPY")) {
				titleText =  getString(R.string.label_storage_copy_message);
			}
			
			textViewProgressTitle.setText(titleText);
		}

		//progressBar
		if (progressBar != null) {
			progressBar.setMax(mSaveParams.mMusicList.size());
		}
	}
	
}
