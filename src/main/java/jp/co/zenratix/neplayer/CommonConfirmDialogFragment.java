/*
 * A confirmation dialog that shows a message with Action and Cancel buttons. Cancel sends result
 * code 1 and Action sends result code 3 through sendResult before the dialog closes. An optional
 * request Bundle given to newInstance is kept in the arguments, and getRequestParams returns it
 * later. The height rate of 0.0 lets the dialog wrap its content, and the click listener ignores
 * taps while isProcessing is true.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * メッセージを表示して OK / キャンセルを選ばせる確認ダイアログです
 */
public class CommonConfirmDialogFragment extends NPDialogFragment {
    protected TextView textViewTitle;
    protected Button buttonAction;
    protected Button buttonCancel;

    /**
     * Fragmentの初期化用
     * @param message 表示したいテキスト
     * @return インスタンスを返します
     */
    public static CommonConfirmDialogFragment newInstance(String message) {
        CommonConfirmDialogFragment fragment = new CommonConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("mMessage", message);
        fragment.setArguments(args);
        return fragment;
    }
    public static CommonConfirmDialogFragment newInstance(String message, Bundle request) {
        CommonConfirmDialogFragment fragment = new CommonConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("mMessage", message);
        // A null request is still stored under the key, and getRequestParams then returns null,
        // just as when no request was given.
        args.putBundle(PARAM_REQUEST_BUNDLE, request);
        fragment.setArguments(args);
        return fragment;
    }

    // 呼び出し元が渡したリクエスト情報の保存先
    public static final String PARAM_REQUEST_BUNDLE = "request";
    /**
     * Expects arguments to be set, which both newInstance variants do. Returns null when no
     * request Bundle was stored.
     */
    public Bundle getRequestParams() {
        return getArguments().containsKey(PARAM_REQUEST_BUNDLE) ? getArguments().getBundle(PARAM_REQUEST_BUNDLE) : null;
    }

    /**
     * 指定したFragmentのタグ名を返します. 派生クラスが整合を取るために上書きを必要とします.
     */
    @Override
    public String getFragmentTag(){
        return CommonConfirmDialogFragment.class.getName();
    }

    /**
     * レイアウトIDを返します。派生クラスが決定します
     * @return レイアウトID
     */
    @Override
    protected int getLayoutID(){
        return R.layout.fragment_dialog_confirm;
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

        // A button missing from the layout gets no listener, and its result code can then never be
        // sent.
        buttonAction = v.findViewById(R.id.buttonAction);
        if( buttonAction != null ){
            buttonAction.setOnClickListener(listenerClicked);
        }

        buttonCancel = v.findViewById(R.id.buttonCancel);
        if( buttonCancel != null ){
            buttonCancel.setOnClickListener(listenerClicked);
        }
    }

    private final View.OnClickListener listenerClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Taps while isProcessing is true are dropped, so one dialog sends at most one result
            // per processing state.
            if( isProcessing() ){
                // 多重に受け取らない
                return;
            }
            int viewId = v.getId();
            switch( viewId ){
                case R.id.buttonCancel: {
                    // The result is sent before closeDialog so that it goes out while the fragment
                    // is still attached.
                    sendResult(1, null);
                    closeDialog();
                    break;
                }
                case R.id.buttonAction: {
                    // Action uses result code 3, and the results object is null for both buttons.
                    sendResult(3, null);
                    closeDialog();
                    break;
                }
            }
        }
    };
}
