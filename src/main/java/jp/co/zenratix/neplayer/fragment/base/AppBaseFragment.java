/*
 * Base fragment that forwards navigation requests to its host activity and guards against repeated
 * activity launches. onAttach keeps the activity as the listener when it implements
 * OnFragmentEventListener, and onDetach drops it, so changeFragment and goBack do nothing while
 * detached. A lock flag lets only the first lock-guarded start call through, and onResume clears
 * it, so repeated taps launch a single activity.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * このアプリのベースとなるクラス
 *
 */
public abstract class AppBaseFragment extends Fragment implements IBaseFragment {

    private OnFragmentEventListener mRequireChangeFragmentListener   = null;
    /**
     * Set after a guarded launch and cleared in onResume; while set, both lock-guarded start
     * methods ignore the call.
     */
    private boolean mLock											= false;
    
    @Override
    public void changeFragment( Fragment fragment, boolean addHistory, String tag ) {
        if( mRequireChangeFragmentListener != null ) {
            mRequireChangeFragmentListener.fragmentChanged( this, fragment, addHistory, tag );
        }
    }

    @Override
    public void goBack() {
        if( mRequireChangeFragmentListener != null ) {
        	mRequireChangeFragmentListener.onBack( this );
        }
    }
    
    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        if( activity instanceof OnFragmentEventListener ) {
            mRequireChangeFragmentListener = (OnFragmentEventListener)activity;
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mRequireChangeFragmentListener = null;
    }
    
    @Override
    public void onResume() {
        mLock = false;
        super.onResume();
    }

    // ------------------------------
    // 画面遷移時にロックをかける共通処理
    // -----------------------------
    @Override
    public void startActivityWithLock(Intent intent) {
        if( mLock == false ) {
            super.startActivity(intent);
            mLock = true;
        }
    }
    
    @Override
    public void startActivityForResultWithLock(Intent intent, int requestCode) {
        if( mLock == false ) {
            super.startActivityForResult(intent, requestCode);
            mLock = true;
        }
    }

}
