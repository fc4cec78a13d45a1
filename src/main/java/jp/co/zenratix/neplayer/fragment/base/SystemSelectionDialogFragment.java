/*
 * Single-choice list dialog that reports the tapped item through sendResult with code 3, as either
 * its index or its string, and then closes itself. The options, title, initial selection, result
 * type and cancelability travel in the arguments bundle. onCreateDialog reads them back and copies
 * the options and result type into fields, because the click listener needs them after the dialog
 * is built.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class SystemSelectionDialogFragment extends CustomDialogFragment {
	/** Title */
	private static final String ARG_TITLE = "ARG_TITLE";
	/** Choice of options */
	private static final String ARG_SELECTION = "ARG_SELECTION";
	/** Initially selected index */
	private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";
	/** Return the selected string instead of the index */
	private static final String ARG_RETURN_STRING = "ARG_RETURN_STRING";
	/** Whether the dialog can be cancelled */
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

	/** fragment name */
	public static final String TAG = SystemSelectionDialogFragment.class.getName();
	
	/** Item selected */
	private String[] mSelectionItem;
	/**
	 * Copied from the arguments in onCreateDialog. When true, the tapped string is sent instead of
	 * its position.
	 */
	private boolean mReturnString = false;
	
	/** 選択ダイアログ(タイトル＆ＣＡＮＣＥＬ指定可) */
	public static final SystemSelectionDialogFragment newInstance(String title, String[] selection, int selectedIndex, boolean returnString, boolean cancelable) {
		SystemSelectionDialogFragment f = new SystemSelectionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_SELECTION, selection);
		args.putInt(ARG_SELECTED_INDEX, selectedIndex);
		args.putBoolean(ARG_RETURN_STRING, returnString);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		f.setArguments(args);
		return f;
	}

	/** 選択ダイアログ(タイトル) */
	public static final SystemSelectionDialogFragment newInstance(String title, String[] selection, boolean returnString) {
		// This form stores no index or cancel flag, so onCreateDialog falls back to -1 (nothing
		// checked) and to cancelable true.
		SystemSelectionDialogFragment f = new SystemSelectionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_SELECTION, selection);
		args.putBoolean(ARG_RETURN_STRING, returnString);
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
		mSelectionItem = args.getStringArray(ARG_SELECTION);
		mReturnString = args.getBoolean(ARG_RETURN_STRING, false);
		int initIndex = args.getInt(ARG_SELECTED_INDEX, -1);
		boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);
		
		int checkedItem = -1;
		// An out-of-range index falls back to -1, so no item is checked. With options
		// {"A","B","C"}, an index of 1 pre-checks "B", while 5 or -2 checks nothing. The options
		// array must be non-null whenever the index is non-negative, because its length is read
		// here.
		if( initIndex >= 0 ){
			if( initIndex < mSelectionItem.length ){
				checkedItem = initIndex;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setSingleChoiceItems(mSelectionItem, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if( mReturnString ){
					// Tapping "C" in that example sends "C" here, or 2 in the index branch.
					String val = mSelectionItem[which];
					sendResult(3, val);
				}else{
					sendResult(3, which);
				}
				// The dialog is dismissed right after the result is sent, so one tap both selects
				// and closes; there are no buttons.
				dismiss();
			}
		});

		if( cancelable == false ){
			// In non-cancelable mode, the key listener below also swallows the back and search
			// keys, and touches outside the dialog are ignored after create.
			setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if( keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK ){
						return true;
					}
					// Any other key gets normal handling.
					return false;
				}
			});
		}
		AlertDialog ad = builder.create();
		if( cancelable == false ){
			ad.setCanceledOnTouchOutside(false);
		}
		return ad;
	}
}
