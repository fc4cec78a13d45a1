/*
 * Base dialog fragment that inflates a subclass layout, lets the subclass wire its controls, and
 * sizes the dialog window as a fraction of the screen. onCreate applies a frameless themed style
 * and clears the processing flag. onCreateView inflates getLayoutID, looks up the
 * linearLayoutContents container and calls makeUI. onActivityCreated then sizes the window from
 * getWidthRate and getHeightRate. startProccess, endProccess and isProcessing share one boolean
 * flag that subclasses can use to track a running operation.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.co.zenratix.neplayer_ver2.R;

/**
 *
 * NePlayer ベースダイアログクラス.
 *
 */
public abstract class NPDialogFragment extends CustomDialogFragment{
	public static final String DIALOG_TAG = NPDialogFragment.class.getName();

	// ダイアログの長さ
	protected static final double WRAP_CONTENTS = 0.0; // コンテンツサイズに合わせる
	/**
	 * getCheckedRateValue clamps every ratio into this range. A result equal to WRAP_CONTENTS
	 * leaves that window dimension untouched.
	 */
	protected static final double MATCH_PARENT = 1.0; // 画面サイズに合わせる

	// コンテーナレイアウトのidをセットする
	protected int getLayoutID(){
		return 0;
	}

	// 幅と高さの比率
	protected double getWidthRate(){
		// The float literal widens to about 0.699999988, so on a 1080-pixel-wide screen
		// setDialogSize computes (int)(1080 * 0.699999988) = 755.
		return 0.7f;
	}

	protected double getHeightRate(){
		// 0.75 is exact as a float, so a 1920-pixel-high screen gives a 1440-pixel window height.
		return 0.75f;
	}

	// コントロールの設定を行う
	protected void makeUI(View v){
		// 派生先での処理を記述
	}

	// スクロールバーが必要かどうか
	protected boolean getScrollable(){
		return true;
	}

	/* private field */
	private boolean doProccess ;

	/*
	 * Custom Methods
	 */
	// ダイアログを閉じる
	protected void closeDialog(){
		// The state-loss variant does not throw when the dialog is closed after the host's state
		// has been saved.
		dismissAllowingStateLoss();
	}

	// 処理を開始する、不正なアクセス防御
	protected void startProccess(){
		doProccess = true;
	}

	// 処理を終了する、不正なアクセス防御
	protected void endProccess(){
		doProccess = false;
	}

	protected boolean isProcessing(){
		return doProccess;
	}

	/*
	 * OverrideMethods
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setDialogSize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclass hook that runs before the style is set; savedInstanceState is null on first
		// creation.
		onRestoreInstanceState(savedInstanceState);

		// setStyle must run before the dialog is built for the frameless style and theme to take
		// effect, which is why it sits in onCreate.
		setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog);
        setCancelable(true);

        // The processing flag starts cleared on each creation, including recreation.
        doProccess = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutID(), container, false);
        // The container is optional. If the layout lacks it, the cast yields null and
        // setDialogSize skips only the minimum-size step.
        linearLayoutContents = (LinearLayout) v.findViewById(R.id.linearLayoutContents);
        makeUI(v);
		return v;
	}

	/**
	 * 幅と高さの比率を適正値に変換する。
	 * 1以上の値を設定するとMATCH_PARENT(ぴったり), 0以下の値を設定するとWRAP_CONTENTS(コンテンツ サイズ)となります。
	 * @param ratio
	 * @return
	 */
	private double getCheckedRateValue(double ratio){
		// Example: -0.2 returns 0.0, 1.3 returns 1.0, and 0.5 stays 0.5.
		if(ratio <= WRAP_CONTENTS){
			return WRAP_CONTENTS;
		}else if(ratio >= MATCH_PARENT){
			return MATCH_PARENT;
		}else{
			return ratio;
		}
	}

	/**
	 * ダイアログのサイズを変更する
	 */
	private void setDialogSize(){
		final Dialog dialog = getDialog();
		// getDialog is null when the fragment is not shown as a dialog, and then no sizing is
		// done.
		if(dialog == null){
			return ;
		}
		final double widthRate = getCheckedRateValue(getWidthRate());
		final double heightRate = getCheckedRateValue(getHeightRate());

	    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Width and height are handled separately, so one can follow the content while the other
	    // is fixed. Each pixel size is also set as the container's minimum size.
	    if(params!=null && widthRate!=WRAP_CONTENTS){
	    	final int w = (int)(metrics.widthPixels*widthRate);
			params.width = w  ;
			if(linearLayoutContents != null){
				linearLayoutContents.setMinimumWidth(w);
			}
	    }
	    if(params!=null && heightRate !=WRAP_CONTENTS){
	    	final int h = (int)(metrics.heightPixels*heightRate);
			params.height = h;
			if(linearLayoutContents != null){
				linearLayoutContents.setMinimumHeight(h);
			}
	    }
	    //アタッチメントする
	    dialog.getWindow().setAttributes(params);
	}

	// コンテーナ
	private LinearLayout linearLayoutContents;

	/**
	 * Empty hook for subclasses, called from onCreate.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState){

	}

}
