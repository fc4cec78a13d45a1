/*
 * Confirmation dialog with a message, an optional title and two buttons: OK with either Cancel or
 * No. The tap is reported through sendResult. The newInstance overloads fill in defaults (no
 * title, flag false, OK/Cancel) and all end in the five-argument form. That form stores everything
 * in the arguments bundle, which onCreateDialog reads back.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class SystemConfirmDialogFragment extends CustomConfirmDialogFragment {
	/** Whether the buttons are OK/No instead of OK/Cancel */
	protected static final String ARG_BUTTON_YESNO = "ARG_BUTTON_YESNO";

	/** fragment name */
	public static final String TAG = SystemConfirmDialogFragment.class.getName();
	
	/** 確認ダイアログ(メッセージのみ, ：「ＯＫ・ＣＡＮＣＥＬ」, 本体ボタンで終了可) */
	public static final SystemConfirmDialogFragment newInstance(String message) {
		return newInstance(message, false);
	}

	/** 確認ダイアログ(メッセージのみ, ：「ＯＫ・ＣＡＮＣＥＬ」, 本体ボタンで終了可否指定) */
	public static final SystemConfirmDialogFragment newInstance(String message, boolean cancelable) {
		return newInstance(null, message, cancelable);
	}

	/** 確認ダイアログ(メッセージのみ, 本体ボタンで終了可否指定, ボタン種別指定) */
	public static final SystemConfirmDialogFragment newInstance(String message, boolean cancelable, boolean buttonYesNo) {
		return newInstance(null, message, cancelable, buttonYesNo);
	}

	/** 確認ダイアログ(メッセージ＆表題) */
	public static final SystemConfirmDialogFragment newInstance(String title, String message, boolean cancelable) {
		return newInstance(title, message, cancelable, false);
	}

	/** 確認ダイアログ(メッセージ＆表題&本体ボタンで終了可否指定) */
	public static final SystemConfirmDialogFragment newInstance(String title, String message, boolean cancelable, boolean buttonYesNo) {
		SystemConfirmDialogFragment f = new SystemConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("ARG_TITLE", title);
		args.putString("ARG_MESSAGE", message);
		// The value passed as cancelable is stored under this key. onCreateDialog reads it back,
		// and its effect is described there.
		args.putBoolean("ARG_IGNORE_BACK", cancelable);
		args.putBoolean(ARG_BUTTON_YESNO, buttonYesNo);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String title = args.getString("ARG_TITLE");
		String message = args.getString("ARG_MESSAGE");
		boolean isCancelable = args.getBoolean("ARG_IGNORE_BACK", false);
		boolean buttonYesNo = args.getBoolean(ARG_BUTTON_YESNO, false);
		
		// When the stored flag is true, the dialog is made non-cancelable, so the back key no
		// longer dismisses it. With false, the default cancelable behaviour stays.
		if( isCancelable ){
			setCancelable(false);
		}

		String buttonYes = null;
		String buttonNo = null;
		// Both labels come from the platform's own string resources, so they follow the device
		// language without app strings.
		if( buttonYesNo == true ){
			buttonYes = getString(android.R.string.ok);
			buttonNo = getString(android.R.string.no);
		}else{
			buttonYes = getString(android.R.string.ok);
			buttonNo = getString(android.R.string.cancel);
		}
		
		// 確認ダイアログ
		return getConfirmDialog(getActivity(),
				title, message,
				isCancelable,
				buttonYes,
				buttonNo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends result code 3 with no data. The two listeners are passed in the
						// same order as the two labels.
						sendResult(3, null);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends result code 1 with no data.
						sendResult(1, null);
					}
				}
				);
	}
}
