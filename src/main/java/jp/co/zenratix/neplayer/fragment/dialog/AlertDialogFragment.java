/*
 * Base dialog with two modes chosen by isNeedInput. Text-entry mode shows the explanation, an edit
 * field, and a cancel/save row. Action mode shows only the title and an action/cancel row. After
 * the base makeUI, this makeUI fetches each view, sets its visibility for the mode and wires the
 * chosen pair of buttons to one listener. Subclasses customise it by overriding isNeedInput,
 * getTitleText and onClickedPositiveButton, and by calling setTitleExplanation or setDefaultText
 * before makeUI reads them. In input mode, onActivityCreated focuses the field and asks for the
 * soft keyboard.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class AlertDialogFragment extends NPDialogFragment {
	protected LinearLayout linearLayoutSave;
	protected LinearLayout linearLayoutAction;
	protected TextView textViewTitle;
	protected TextView textViewExplanation;
	protected EditText editTextInput;
	protected Button buttonCancel;
	protected Button buttonSave;
	/**
	 * Empty means unset: makeUI then shows msg_empty_playlist_label instead.
	 */
	private String explanationText = "";
	/** 初期入力文字列 */
	private String defaultText = "";

	
	/**
	 * Mode hook called by makeUI and onActivityCreated. It should return the same value on every
	 * call so that the layout and keyboard agree.
	 */
	protected boolean isNeedInput() {
		return false;
	}
	
	protected String getDefaultText() {
		return defaultText;
	}
	
	protected String getTitleText() {
		return "";
	}
	
	protected void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}
	
	@Override
	public String getFragmentTag() {
		return AlertDialogFragment.class.getName();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_input;
	}
	
	@Override
	protected double getHeightRate() {
		//xml規定値に制御をまかせる
		return 0;
	}
	
	@Override
	protected void makeUI(View view) {
		super.makeUI(view);
		
		linearLayoutSave = (LinearLayout) view.findViewById(R.id.linearLayoutSave);
		if (linearLayoutSave != null) {
			// The save row and the action row are set to opposite visibilities, so when both exist
			// only one is shown.
			linearLayoutSave.setVisibility(isNeedInput() ? View.VISIBLE: View.GONE);
		}
		
		linearLayoutAction = (LinearLayout) view.findViewById(R.id.linearLayoutAction);
		if (linearLayoutAction != null) {
			linearLayoutAction.setVisibility(isNeedInput() ? View.GONE : View.VISIBLE);
		}
		
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			// getTitleText is called before the explanation and default text are read below, so a
			// subclass may set those from inside it.
			textViewTitle.setText(getTitleText());
		}
		
		textViewExplanation = (TextView) view.findViewById(R.id.textViewExplanation);
		if (textViewExplanation != null) {
			if (explanationText.isEmpty()) {
				textViewExplanation.setText(getString(R.string.msg_empty_playlist_label));
			} else {
				textViewExplanation.setText(explanationText);
			}
			// The explanation shows only in input mode, whatever text it holds.
			textViewExplanation.setVisibility(isNeedInput() ? View.VISIBLE : View.GONE);
		}
		
		editTextInput = (EditText) view.findViewById(R.id.editTextInput);
		if (editTextInput != null) {
			editTextInput.setText(getDefaultText());
			editTextInput.setVisibility(isNeedInput() ? View.VISIBLE: View.GONE);
		}
		
		//未入力時とそれ以外でButtonが出し分け
		buttonCancel = (Button) view.findViewById(isNeedInput() ? R.id.buttonCancel : R.id.buttonCancel2);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(listenerClicked);
		}
		
		// The button ids depend on the mode. Input mode uses buttonCancel and buttonSave; action
		// mode uses buttonCancel2 and buttonAction, so in action mode buttonSave holds the action
		// button.
		buttonSave = (Button) view.findViewById(isNeedInput() ? R.id.buttonSave : R.id.buttonAction);
		if (buttonSave != null) {
			buttonSave.setOnClickListener(listenerClicked);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Input mode requires editTextInput to be in the layout, because showKeyboard uses it
		// without a null check.
		if (isNeedInput()) {
			showKeyboard();
		}
	}
	
	public void setTitleExplanation(String text) {
		this.explanationText = text;
	}
	
	
	private void showKeyboard() {
		//フォーカスを与え、カーソル位置を作る
		editTextInput.requestFocus();
		//キーボードを表示する
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * By default the positive action only closes the dialog. Subclasses override it to read
	 * getText and send a result.
	 */
	protected void onClickedPositiveButton() {
		closeDialog();
	}

	/**
	 * Returns "" when the field is absent, so callers get a non-null value. That value may still
	 * be empty.
	 */
	protected String getText() {
		if (editTextInput != null) {
			return editTextInput.getText().toString();
		}
		
		return "";
	}
	
	/**
	 * Shared by both visible buttons. The listener ignores clicks while isProcessing is true and
	 * then dispatches by id: the action and save ids go to onClickedPositiveButton, and both
	 * cancel ids close the dialog. Any other id has no effect.
	 */
	private final View.OnClickListener listenerClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isProcessing()) {
				//ボタン処理
				return;
			}
			
			switch (v.getId()) {
			case R.id.buttonAction:
			case R.id.buttonSave:
				onClickedPositiveButton();
				break;
			case R.id.buttonCancel:
			case R.id.buttonCancel2:
				closeDialog();
				break;
			}
		}
	};
}
