/*
 * A two-mode input/action dialog like AlertDialogFragment, built from the
 * fragment_text_button_dialog_input layout. isNeedInput picks the mode: the input field,
 * explanation and save/cancel row appear when it is true, and only the title with an action/cancel
 * row appears otherwise. makeUI fetches the views after the base makeUI, sets their visibility and
 * wires the two chosen buttons to one listener. Subclasses plug in through isNeedInput,
 * getTitleText and onClickedPositiveButton, and set explanation or default text before makeUI
 * reads them.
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

//テキストボタンのダイアログ
public class AlertDialogFragmentwithTextButton extends NPDialogFragment {
	protected LinearLayout linearLayoutSave;
	protected LinearLayout linearLayoutAction;
	protected TextView textViewTitle;
	protected TextView textViewExplanation;
	protected EditText editTextInput;
	protected Button buttonCancel;
	protected Button buttonSave;
	/**
	 * When left empty, makeUI shows msg_empty_playlist_label in its place.
	 */
	private String explanationText = "";
	/** 初期入力文字列 */
	private String defaultText = "";


	/**
	 * Read by both makeUI and onActivityCreated, so an override should return a constant value.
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
		return AlertDialogFragmentwithTextButton.class.getName();
	}

	@Override
	protected int getLayoutID() {
		// This layout must supply the ids looked up in makeUI. Any id it lacks leaves its field
		// null, and that view is skipped.
		return R.layout.fragment_text_button_dialog_input;
	}

	@Override
	protected double getHeightRate() {
		//xml規定値に制御をまかせる
		return 0;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		linearLayoutSave = view.findViewById(R.id.linearLayoutSave);
		if (linearLayoutSave != null) {
			// The two rows get opposite visibilities, so only one row shows when both exist.
			linearLayoutSave.setVisibility(isNeedInput() ? View.VISIBLE : View.GONE);
		}

		linearLayoutAction = view.findViewById(R.id.linearLayoutAction);
		if (linearLayoutAction != null) {
			linearLayoutAction.setVisibility(isNeedInput() ? View.GONE : View.VISIBLE);
		}

		textViewTitle = view.findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			// Called before the explanation and default text are read, so an override can set them
			// here.
			textViewTitle.setText(getTitleText());
		}

		textViewExplanation = view.findViewById(R.id.textViewExplanation);
		if (textViewExplanation != null) {
			if (explanationText.isEmpty()) {
				textViewExplanation.setText(getString(R.string.msg_empty_playlist_label));
			} else {
				textViewExplanation.setText(explanationText);
			}
			// In action mode the explanation is hidden even when text has been set.
			textViewExplanation.setVisibility(isNeedInput() ? View.VISIBLE : View.GONE);
		}

		editTextInput = view.findViewById(R.id.editTextInput);
		if (editTextInput != null) {
			editTextInput.setText(getDefaultText());
			editTextInput.setVisibility(isNeedInput() ? View.VISIBLE : View.GONE);
		}

		//未入力時とそれ以外でButtonが出し分け
		buttonCancel = view.findViewById(isNeedInput() ? R.id.buttonCancel : R.id.buttonCancel2);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(listenerClicked);
		}

		// In action mode this field holds buttonAction, so the positive handler runs for either
		// id.
		buttonSave = view.findViewById(isNeedInput() ? R.id.buttonSave : R.id.buttonAction);
		if (buttonSave != null) {
			buttonSave.setOnClickListener(listenerClicked);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// showKeyboard uses editTextInput without a null check, so input mode needs that view in
		// the layout.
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

	protected void onClickedPositiveButton() {
		closeDialog();
	}

	/**
	 * Gives "" when no field exists, never null.
	 */
	protected String getText() {
		if (editTextInput != null) {
			return editTextInput.getText().toString();
		}

		return "";
	}

	/**
	 * Drops clicks while isProcessing is true. Save and action call onClickedPositiveButton, the
	 * two cancel ids close the dialog, and other ids do nothing.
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
