package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.zenratix.neplayer_ver2.R;

/**
 * Fragmentのユーティリティクラス
 *
 */
public class FragmentUtil {

	/**
	 * 画面遷移を行う（アニメーションにfadeを設定）
	 * 
	 * @param manager
	 * @param containerId
	 * @param fragment
	 * @param tag
	 * @param addHistory
	 */
	public static final void replaceFragment(	FragmentManager manager,
												int containerId,
												Fragment fragment,
												String tag,
												boolean addHistory ) 
	{
		replaceFragment( manager, containerId, fragment, tag, addHistory, true );
	}

	/**
	 * 画面遷移を行う
	 * 
	 * @param manager
	 * @param containerId
	 * @param fragment
	 * @param tag
	 * @param addHistory
	 * @param addAnimation
	 */
	public static final void replaceFragment(	FragmentManager manager,
			 									int containerId,
			 									Fragment fragment,
			 									String tag,
			 									boolean addHistory,
			 									boolean addAnimation ) 
	{
		FragmentTransaction ft = manager.beginTransaction();
		// Animations apply only to operations added after this call, so it must stay before
		// replace. The same fade serves enter, exit and the reverse back-stack moves.
		if( addAnimation ) {
			// fade アニメーション
			ft.setCustomAnimations( R.anim.activity_alpha_enter,
					                R.anim.activity_alpha_exit,
					                R.anim.activity_alpha_enter,
					                R.anim.activity_alpha_exit );
		}
		ft.replace( containerId , fragment, tag );
		// The back stack entry is unnamed, so one back press pops just this replace.
		if( addHistory ) {
			// 履歴に積みたい場合の処理
			ft.addToBackStack( null );
		}
		// Throws IllegalStateException if called after the activity has saved its state; use
		// replaceFragmentAllowingStateLoss there.
		ft.commit();
	}

	/**
	 * 画面遷移を行う
	 * 
	 * @param manager
	 * @param containerId
	 * @param fragment
	 * @param tag
	 * @param addHistory
	 * @param addAnimation
	 */
	public static final void replaceFragmentAllowingStateLoss(	FragmentManager manager,
			 									int containerId,
			 									Fragment fragment,
			 									String tag,
			 									boolean addHistory,
			 									boolean addAnimation ) 
	{
		FragmentTransaction ft = manager.beginTransaction();
		if( addAnimation ) {
			// fade アニメーション
			ft.setCustomAnimations( R.anim.activity_alpha_enter,
					                R.anim.activity_alpha_exit,
					                R.anim.activity_alpha_enter,
					                R.anim.activity_alpha_exit );
		}
		ft.replace( containerId , fragment, tag );
		if( addHistory ) {
			// 履歴に積みたい場合の処理
			ft.addToBackStack( null );
		}
		// Does not throw after state is saved, but the change may be lost if the activity is
		// restored.
		ft.commitAllowingStateLoss();
	}


}
