/*
 * Displays a push notification's title and message. newInstance stores both strings in the
 * arguments. makeUI looks up the title, separator and message views, fills them in, and hides the
 * title together with its separator when the title is empty.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プッシュ通知情報ダイアログ
 *
 */
public class PushInfoDialogFragment extends NPDialogFragment
{
	/**
	 * PushInfoDialogFragmentオブジェクトを取得する。
	 *
	 * @return PushInfoDialogFragmentオブジェクトを返す。
	 */
	public static final PushInfoDialogFragment newInstance(String title, String message){
		final PushInfoDialogFragment fragment = new PushInfoDialogFragment();

		final Bundle args = new Bundle();
		// These keys must match the ones read in makeUI.
		args.putString("mTitle", title);
		args.putString("mMessage", message);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return PushInfoDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialog_pushinfo;
	}

	@Override
	protected void makeUI(View view) {
		super.makeUI(view);

		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);	//PushTitle

		layoutSeparator = (ViewGroup) view.findViewById(R.id.layoutSeparator);

		textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);	//PushMessage

		final String title = getArguments().getString("mTitle");
		final String message = getArguments().getString("mMessage");

		//Pushタイトルは表示する場合と表示しない場合あり
		if(title.length() > 0){
			textViewTitle.setText(title);
			textViewTitle.setVisibility(View.VISIBLE);
			layoutSeparator.setVisibility(View.VISIBLE);
		}
		else{
			textViewTitle.setVisibility(View.GONE);
			layoutSeparator.setVisibility(View.GONE);
		}

		//Pushメッセージ本文
		textViewMessage.setText(message);
	}

	/**
	 * All three are assigned in makeUI from the inflated layout.
	 */
	private TextView textViewTitle;		//PushTitle
	private ViewGroup layoutSeparator;
	private TextView textViewMessage;	//PushMessage

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
