/*
 * A message dialog with one button that only closes it and sends no result. Both newInstance
 * variants store the message, and optionally a button background drawable, in the fragment
 * arguments; makeUI reads them back when the view is built. A height rate of 0.0 lets the dialog
 * wrap its content. The click listener ignores taps while isProcessing is true.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * メッセージのみを表示するダイアログです
 * コールバックはありません
 */
public class CommonAlertDialogFragment extends NPDialogFragment {
    protected TextView textViewTitle;
    protected Button buttonAction;

    /**
     * Fragmentの初期化用
     * @param message 表示したいテキスト
     * @return インスタンスを返します
     */
    public static CommonAlertDialogFragment newInstance(String message) {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
        Bundle args = new Bundle();
        // makeUI reads the message back under this key.
        args.putString("mMessage", message);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * A background_drawable_id of 0 behaves like the one-argument variant, because makeUI skips 0
     * and keeps the layout's own background.
     */
    public static CommonAlertDialogFragment newInstance(String message, int background_drawable_id) {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("mMessage", message);
        args.putInt("mButtonDrawableId", background_drawable_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 指定したFragmentのタグ名を返します. 派生クラスが整合を取るために上書きを必要とします.
     */
    @Override
    public String getFragmentTag(){
        return CommonAlertDialogFragment.class.getName();
    }

    /**
     * レイアウトIDを返します。派生クラスが決定します
     * @return レイアウトID
     */
    @Override
    protected int getLayoutID(){
        return R.layout.fragment_dialog_alert;
    }

    /**
     * Dialogの高さの割合を決めます
     * 0.0を返した場合、WRAP-CONTENTになります。1.0は100%の意味です
     * @return Dialogの高さ割合
     */
    @Override
    protected double getHeightRate(){
        return 0.0;
    }


    /**
     * 実際にレイアウトを作成します
     * あらかじめ、各親クラスにより、基本見た目の構成は出来上がっています。
     * @param v 各レイアウトの元となっている View
     */
    @Override
    protected void makeUI(View v){
        super.makeUI(v);
        // 渡されたBundleを動的に処理したり、グローバル変数に保存したりします
        Bundle args = getArguments();

        // 画面に表示するものを指定します
        textViewTitle = v.findViewById(R.id.textViewTitle);
        if( textViewTitle != null ) {
            textViewTitle.setText(args.getString("mMessage"));
        }

        buttonAction = v.findViewById(R.id.buttonAction);
        if( buttonAction != null ){
            // A missing key reads as 0, so the one-argument variant never changes the background.
            int id = args.getInt("mButtonDrawableId", 0);
            if( id != 0 ){
                buttonAction.setBackgroundResource(id);
            }
            buttonAction.setOnClickListener(listenerClicked);
        }
    }

    /**
     * A single listener is shared through the view ID switch; taps that arrive while isProcessing
     * is true are dropped, so a double tap does not close twice.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if( isProcessing() ){
                // 多重に受け取らない
                return;
            }
            int viewId = v.getId();
            switch( viewId ){
                case R.id.buttonAction: {
                    // Only closes the dialog; no result is sent back.
                    closeDialog();
                    break;
                }
            }
        }
    };
}
