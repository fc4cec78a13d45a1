/*
 * Modal spinner dialog whose optional title and message are kept in the fragment arguments, so
 * they outlive recreation of the fragment. newInstance stores only the non-null strings.
 * onCreateDialog builds a ProgressDialog that touch, back and search cannot cancel, so it stays
 * open until code dismisses it.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class ProgressDialogFragment extends CustomDialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getName();

    private static final String ARGSKEY_TITLE = "ARGSKEY_TITLE";
    private static final String ARGSKEY_MESSAGE = "ARGSKEY_MESSAGE";

    /**
     * 進捗ダイアログを生成
     *
     * @param title タイトル
     * @param message メッセージ
     * @return 生成されたフラグメントの操作オブジェクト
     */
    public final static ProgressDialogFragment newInstance(final String title, final String message) {
        final ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // A key left out reads back as null from getString, so onCreateDialog then passes null for
        // that text.
        if (title != null) {
            args.putString(ARGSKEY_TITLE, title);
        }
        if (message != null) {
            args.putString(ARGSKEY_MESSAGE, message);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // 戻るキーと検索キーを消費してダイアログが閉じないようにする
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Returning true consumes the event. Only the key-up events of back and search are
                // consumed; every other event returns false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }else if(keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getAction() == KeyEvent.ACTION_UP){
                    return true;
                }
                return false;
            }
        });

        // Arguments are null only when the fragment was not built through newInstance, and then
        // the dialog shows no title or message.
        final Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getString(ARGSKEY_TITLE));
            dialog.setMessage(args.getString(ARGSKEY_MESSAGE));
        }
        return dialog;
    }
}
