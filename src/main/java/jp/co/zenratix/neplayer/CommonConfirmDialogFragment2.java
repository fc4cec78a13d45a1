/*
 * A confirmation dialog like CommonConfirmDialogFragment, except that the caller supplies the text
 * of both buttons. The message, both button labels and an optional request Bundle are stored in
 * the arguments, and makeUI writes the labels onto buttonOK and buttonCancel. Cancel sends result
 * code 1 and OK sends result code 3 through sendResult, and the dialog then closes. Taps are
 * ignored while isProcessing is true.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ボタンの文言を指定できる確認ダイアログです
 */
public class CommonConfirmDialogFragment2 extends NPDialogFragment {
    protected TextView textViewTitle;
    protected Button buttonOK;
    protected Button buttonCancel;

    /**
     * Fragmentの初期化用
     * @param message 表示したいテキスト
     * @return インスタンスを返します
     */
    public static CommonConfirmDialogFragment2 newInstance(String message, String buttonOK, String buttonCancel) {
        // The labels are stored as given; a null label makes makeUI set null text on that button.
        CommonConfirmDialogFragment2 fragment = new CommonConfirmDialogFragment2();
        Bundle args = new Bundle();
        args.putString("mMessage", message);
        args.putString("mButtonOK", buttonOK);
        args.putString("mButtonCancel", buttonCancel);
        fragment.setArguments(args);
        return fragment;
    }
    public static CommonConfirmDialogFragment2 newInstance(String message, String buttonOK, String buttonCancel, Bundle request) {
        CommonConfirmDialogFragment2 fragment = new CommonConfirmDialogFragment2();
        Bundle args = new Bundle();
        args.putString("mMessage", message);
        args.putString("mButtonOK", buttonOK);
        args.putString("mButtonCancel", buttonCancel);
        // A null request is stored as a null entry, which getRequestParams returns as null.
        args.putBundle(PARAM_REQUEST_BUNDLE, request);
        fragment.setArguments(args);
        return fragment;
    }

    // 呼び出し元が渡したリクエスト情報の保存先
    public static final String PARAM_REQUEST_BUNDLE = "request";
    /**
     * Expects arguments to be set, as both newInstance variants do. Returns null when no request
     * Bundle was stored.
     */
    public Bundle getRequestParams() {
        return getArguments().containsKey(PARAM_REQUEST_BUNDLE) ? getArguments().getBundle(PARAM_REQUEST_BUNDLE) : null;
    }

    /**
     * 指定したFragmentのタグ名を返します. 派生クラスが整合を取るために上書きを必要とします.
     */
    @Override
    public String getFragmentTag(){
        return CommonConfirmDialogFragment2.class.getName();
    }

    /**
     * レイアウトIDを返します。派生クラスが決定します
     * @return レイアウトID
     */
    @Override
    protected int getLayoutID(){
        return R.layout.fragment_dialog_confirm2;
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

        // The OK button here has the ID buttonOK, not buttonAction as in the other confirmation
        // dialog, so the layout must use that ID.
        buttonOK = v.findViewById(R.id.buttonOK);
        if( buttonOK != null ){
            // The caller's label replaces the text from the layout.
            buttonOK.setText(args.getString("mButtonOK"));
            buttonOK.setOnClickListener(listenerClicked);
        }

        buttonCancel = v.findViewById(R.id.buttonCancel);
        if( buttonCancel != null ){
            buttonCancel.setText(args.getString("mButtonCancel"));
            buttonCancel.setOnClickListener(listenerClicked);
        }
    }

    private final View.OnClickListener listenerClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Taps while isProcessing is true are dropped, so a double tap cannot send a second
            // result.
            if( isProcessing() ){
                // 多重に受け取らない
                return;
            }
            int viewId = v.getId();
            switch( viewId ){
                case R.id.buttonCancel: {
                    // Cancel sends result code 1 before closing, while the fragment is still
                    // attached.
                    sendResult(1, null);
                    closeDialog();
                    break;
                }
                case R.id.buttonOK: {
                    // OK sends result code 3 and a null results object, then closes.
                    sendResult(3, null);
                    closeDialog();
                    break;
                }
            }
        }
    };
}
