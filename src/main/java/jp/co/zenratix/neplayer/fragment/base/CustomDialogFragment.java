/*
 * Base for dialog fragments that report their outcome to a receiver. sendResult picks the target
 * fragment if it implements CallbackEvent, otherwise the host activity. It passes the result code,
 * the fragment's tag, any nested params bundle and a data object. onCancel and onDismiss report
 * CANCEL and DISMISS automatically, so a cancelled dialog delivers CANCEL followed by DISMISS.
 * Every show variant uses getFragmentTag as the tag, which lets isAlreadyShowing find an existing
 * instance so that showDialogIfNeeds does not open a second one.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * カスタムDialogFragment
 *
 */
public abstract class CustomDialogFragment extends DialogFragment {

	/**
	 * Result codes passed to CallbackEvent.onResultDialogFragment; receivers compare against these
	 * constants.
	 */
	public static final int CANCEL = 1;
	public static final int DISMISS = 2;
	public static final int OK = 3;

	/**
	 * Key of an optional nested Bundle in the arguments that is handed back to the receiver with
	 * every result.
	 */
	public static final String PARAM_RESULT_BUNDLE = "params";

	/**
	 * イベントの受け取るインターフェース
	 */
	public interface CallbackEvent {
		/**
		 * フラグメントの結果取得
		 */
		public void onResultDialogFragment(CustomDialogFragment onwerFragment,
				String tag, Bundle params, int result, Object data);
	}

	/**
	 * ダイアログフラグメントに設定されているparamsの取得
	 * 
	 * @return
	 */
	public Bundle getParams() {
		return getArguments().containsKey(PARAM_RESULT_BUNDLE) ? getArguments()
				.getBundle(PARAM_RESULT_BUNDLE) : null;
	}

	/**
	 * フラグメントのtagを返す 起動時にtagが未設定の時に使用される
	 * 
	 * @return
	 */
	abstract public String getFragmentTag();

	/**
	 * 解除操作
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		sendResult( CANCEL, null );
	}

	/**
	 * dismiss操作
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		sendResult( DISMISS, null );
	}

	/**
	 * 結果を親フラグメントに送信する
	 * 
	 * @param result
	 * @param data
	 */
	protected void sendResult(int result, Object data) {
		// If neither the target fragment nor the activity implements CallbackEvent, the result is
		// dropped without notice.
		CallbackEvent target = null;
	    // 通知先の対象を決める
	    if (getTargetFragment() != null && getTargetFragment() instanceof CallbackEvent )
	    {
	      target = (CallbackEvent) getTargetFragment();

	    } else if (getActivity() instanceof CallbackEvent)
	    {
	      target = (CallbackEvent) getActivity();
	    } else {
	    	// 受け取る対象がないのでそのままリターン
	    	return;
	    }
		
	    Bundle params = null;
	    // paramsが存在したら
	    final Bundle args = getArguments();
	    if( args != null ) {
	    	// Missing arguments or a missing key both yield null params.
	    	params = args.containsKey(PARAM_RESULT_BUNDLE ) ? args.getBundle(PARAM_RESULT_BUNDLE ) : null;
	    }
	    // getTag() is the tag the dialog was shown with, which is getFragmentTag() when it was
	    // shown through these helpers.
	    target.onResultDialogFragment(this, getTag(), params, result, data);
	}

	/**
	 * 自分がすでに実行されているか判定する
	 * 
	 * @return
	 */
	public boolean isAlreadyShowing(FragmentManager fm) {
		Fragment fragment = fm.findFragmentByTag(getFragmentTag());
		return fragment != null;
	}

	/**
	 * 自分がすでに実行されているか判定する クラスから判定する
	 * 
	 * @return
	 */
	public static boolean isAlreadyShowing(FragmentManager fm, Class<?> clazz) {
		try {
			// Requires a no-argument constructor the caller can reach; if instantiation fails, the
			// exception is logged and the method reports not showing.
			Object obj = clazz.newInstance();
			// A class that does not extend CustomDialogFragment also yields false.
			if (obj instanceof CustomDialogFragment) {
				Fragment fragment = fm
						.findFragmentByTag(((CustomDialogFragment) obj)
								.getFragmentTag());
				return fragment != null;
			}
		} catch (java.lang.InstantiationException e) {
			LogExt.printStackTrace(e);
		} catch (IllegalAccessException e) {
			LogExt.printStackTrace(e);
		}
		return false;
	}

	/**
	 * TAGを自動設定しつつDialogの表示を行う
	 */
	public void show(FragmentManager manager) {
		super.show(manager, getFragmentTag());
	}

	/**
	 * 指定したフラグメントを呼び出す
	 * 
	 * @param manager
	 * @param fragment
	 * @param requestCode
	 */
	public void show(FragmentManager manager, Fragment fragment, int requestCode) {
		// Exceptions thrown while showing are logged and swallowed, so the dialog may not appear
		// and the caller is not told.
		try {
			// ターゲットの設定
			setTargetFragment(fragment, requestCode);
			// ダイアログを表示する
			super.show(manager, getFragmentTag());
		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}
	}

	/**
	 * 指定したフラグメントを呼び出す
	 * 
	 * @param manager
	 * @param fragment
	 * @param requestCode
	 */
	public void show(FragmentTransaction trans, Fragment fragment,
			int requestCode) {
		// ターゲットの設定
		setTargetFragment(fragment, requestCode);
		// ダイアログを表示する
		super.show(trans, getFragmentTag());
	}

	/**
	 * すでに実行されていなかったらTAGを自動設定しつつDialogの表示を行う 複数のフラグメントを起動させないための処理
	 */
	public void showDialogIfNeeds(FragmentManager fm) {
		if (!isAlreadyShowing(fm)) {
			show(fm);
		}
	}

	/**
	 * すでに実行されていなかったら指定したフラグメントを呼び出す 複数のフラグメントを起動させないための処理
	 * 
	 * @param fm
	 * @param fragment
	 * @param requestCode
	 */
	public void showDialogIfNeeds(FragmentManager fm, Fragment fragment,
			int requestCode) {
		if (!isAlreadyShowing(fm)) {
			show(fm, fragment, requestCode);
		}
	}

	/**
	 * すでに実行されていなかったら指定したフラグメントを呼び出す 複数のフラグメントを起動させないための処理
	 * 
	 * @param fm
	 * @param fragment
	 * @param requestCode
	 */
	public void showDialogIfNeeds(FragmentManager fm,
			FragmentTransaction trans, Fragment fragment, int requestCode) {
		if (!isAlreadyShowing(fm)) {
			show(trans, fragment, requestCode);
		}
	}
}
