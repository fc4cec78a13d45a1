/*
 * Yes/no confirmation dialog built on CustomDialogFragment. newInstance stores the title, message,
 * button labels and ignore-back flag in the arguments bundle. onCreateDialog reads them back and
 * passes them to getConfirmDialog, which builds the AlertDialog. The positive button reports OK
 * and the negative button reports CANCEL through sendResult. Because a button press also dismisses
 * the dialog, the base class then reports DISMISS as well. With ignoreBack set, only the buttons
 * close the dialog.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * システムのConfirmDialogFragment
 *
 */
public class CustomConfirmDialogFragment extends CustomDialogFragment
{
    /**
     * TAG
     */
    public static final String TAG = SystemConfirmDialogFragment.class.getName();
    
    /**
     * 確認文
     */
    protected static final String ARG_MESSAGE           = "ARG_MESSAGE";
    
    /**
     * タイトル文(nullの場合はタイトルバーが表示されない)
     */
    protected static final String ARG_TITLE             = "ARG_TITLE";
	
    /**
     * バックでキャンセルできない
     */
    protected static final String ARG_IGNORE_BACK		= "ARG_IGNORE_BACK";
    
    
    /**
     * はい を指定
     */
    protected static final String ARG_POSITIVE_STRING	= "ARG_POSITIVE_STRING"; 
    
    /**
     * いいえ を指定
     */
    protected static final String ARG_NEGATIVE_STRING	= "ARG_NEGATIVE_STRING";
    
    /**
     * はい　いいえの表示
     */
    protected static final String ARG_BUTTON_YESNO	   	= "ARG_BUTTON_YESNO";

    /**
     * Static and needing only a Context, it builds the dialog from plain values without touching
     * fragment state.
     */
    protected static Dialog getConfirmDialog( Context context,
	                                          String title,
	                                          String message, 
	                                          boolean ignoreBack,
	                                          String positiveString,
	                                      	  String negativeString,
	                                          DialogInterface.OnClickListener positive,
	                                      	  DialogInterface.OnClickListener negative )
	{
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        
        // タイトルを設定
        builder.setTitle( title );
        
        // メッセージを設定
        builder.setMessage( message );
        
        // OKボタンを追加
        builder.setPositiveButton( positiveString, positive );
        
        // キャンセルボタンを追加
        builder.setNegativeButton( negativeString, negative );

        Dialog dialog = builder.create();
        
        if( ignoreBack ) {
        	// 外側もしくはバックで非表示しない
        	dialog.setCanceledOnTouchOutside( false );
        	// Returning true for BACK or SEARCH consumes both the down and up events, so the
        	// dialog neither cancels nor passes them on; other keys return false and get default
        	// handling.
        	dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ) {
					// バック・検索キーがおされたら無視する
					if( keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_SEARCH == keyCode ) {
						return true;
					}
					return false;
				}
				
			});
        }
        return dialog;
	}
        
	/**
	 * 新しいインスタンスを取得する
	 * 
	 * @param title
	 * @param message
	 * @param ignoreBack
	 * @param positiveStirng
	 * @param negativeString
	 * @return
	 */
    final public static CustomConfirmDialogFragment newInstance( String title,
                                                                 String message,
                                                                 boolean ignoreBack,
                                                                 String positiveStirng,
                                                                 String negativeString )
    {
        // The values go into the arguments bundle, which the framework keeps across fragment
        // recreation, and onCreateDialog reads them back by the same keys.
        final CustomConfirmDialogFragment fragment = new CustomConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putString( ARG_TITLE, title );
        args.putString( ARG_MESSAGE, message );
        args.putBoolean( ARG_IGNORE_BACK, ignoreBack );
        args.putString( ARG_POSITIVE_STRING, positiveStirng );
        args.putString( ARG_NEGATIVE_STRING, negativeString );
        fragment.setArguments( args );
        return fragment;
    }

	/**
	 * 新しいインスタンスを取得する
	 * 
	 * @param message
	 * @param ignoreBack
	 * @param positiveStirng
	 * @param negativeString
	 * @return
	 */
    final public static CustomConfirmDialogFragment newInstance( String message,
                                                                 boolean ignoreBack,
                                                                 String positiveStirng,
                                                                 String negativeString )
    {
        // Delegates with a null title; every other value passes through unchanged.
        return newInstance( null, message, ignoreBack, positiveStirng, negativeString );
    }    
       
    /**
     * フラグメントのタグを返す
     */
    @Override
    public String getFragmentTag() { return TAG; }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        final String title = args.getString( ARG_TITLE );
        final String message = args.getString( ARG_MESSAGE );            
        // Defaults to false when the flag is missing, so an instance built without newInstance
        // stays cancellable.
        final boolean ignoreBack = args.getBoolean( ARG_IGNORE_BACK, false );
        final String positiveString = args.getString( ARG_POSITIVE_STRING );
        final String negativeString = args.getString( ARG_NEGATIVE_STRING );
        
        // setCancelable(false) blocks cancelling at the fragment level. getConfirmDialog
        // separately blocks outside touches and the BACK and SEARCH keys on the dialog itself.
        if( ignoreBack ) {
        	// 常に表示をする
        	setCancelable( false );
        }
        
        return getConfirmDialog( getActivity(),
        		                 title,
                                 message,
                                 ignoreBack,
                                 positiveString,
                                 negativeString,
                                 new DialogInterface.OnClickListener() {						
									@Override
									public void onClick( DialogInterface dialog, int which ) {
										// OK is sent before the dialog dismisses, so the receiver
										// sees OK first and DISMISS afterwards.
										sendResult( OK, null );
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which ) {
										// The negative button reports CANCEL itself. Pressing it
										// dismisses rather than cancels the dialog, so onCancel
										// does not add a second CANCEL.
										sendResult( CANCEL, null );
									}
                                });
    } 	

}
