/*
 * List-screen base that adds long-press deletion to the navigation and launch-lock behaviour
 * shared with AppBaseFragment. onViewCreated attaches a long-click listener to the list. For the
 * two history adapters, that listener opens a delete confirmation targeted at this fragment with
 * REQUEST_DELETE. The dialog answers through onResultDialogFragment, which on OK hands the
 * downloaded file to the OnMoraSongListListener host. onEndedTask later closes the dialog it finds
 * by its tag. Both host listeners are taken from the activity on attach and cleared on detach.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.mora.MoraHistoryAdapter;
import jp.co.zenratix.neplayer.mora.MoraHistoryAlbumAdapter;
import jp.co.zenratix.neplayer.mora.OnMoraSongListListener;

/**
 * このアプリのベースとなるListFragmentクラス
 *
 */
public abstract class AppBaseListFragment extends ListFragment implements
		IBaseFragment, CustomDialogFragment.CallbackEvent {
	private OnFragmentEventListener mRequireChangeFragmentListener = null;
	private OnMoraSongListListener mOnMoraSongListListener = null;
	private boolean mLock = false;

	/**
	 * Set as the delete dialog's target request code; onResultDialogFragment acts only on results
	 * carrying it.
	 */
	protected static final int REQUEST_DELETE = 103;

	@Override
	public void changeFragment(Fragment fragment, boolean addHistory, String tag) {
		if (mRequireChangeFragmentListener != null) {
			mRequireChangeFragmentListener.fragmentChanged(this, fragment,
					addHistory, tag);
		}
	}

	@Override
	public void goBack() {
		if (mRequireChangeFragmentListener != null) {
			mRequireChangeFragmentListener.onBack(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFragmentEventListener) {
			mRequireChangeFragmentListener = (OnFragmentEventListener) activity;
		}
		if (activity instanceof OnMoraSongListListener) {
			mOnMoraSongListListener = (OnMoraSongListListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mRequireChangeFragmentListener = null;
		mOnMoraSongListListener = null;
	}

	/**
	 * Finds the delete dialog by DeleteDataDialogFragment.DIALOG_TAG and closes it; does nothing
	 * when no fragment with that tag is in the manager.
	 */
	public void onEndedTask() {
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
		if (f != null) {
			DeleteDataDialogFragment dialog = (DeleteDataDialogFragment) f;
			dialog.close();
		}
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment onwerFragment,
			String tag, Bundle params, int result, Object data) {
		// Results from other dialogs use other request codes and are ignored. CANCEL and DISMISS
		// results from the delete dialog fall through without action.
		if (onwerFragment.getTargetRequestCode() == REQUEST_DELETE) {
			// 削除ダイアログで削除を選択されたことのフィードバック
			if (result == CustomDialogFragment.OK) {
				// The OK result's data is cast to DeleteParams to reach the file chosen at
				// long-press time.
				DeleteDataDialogFragment.DeleteParams param = (DeleteDataDialogFragment.DeleteParams) data;
				// Without an OnMoraSongListListener host, the confirmed delete is dropped.
				if( mOnMoraSongListListener != null ) {
			        // 削除指示を出す
			        mOnMoraSongListListener.deleteDownloadedFile( this, param.getDownloadedFile() );				    
				}
			}
		}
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
    /**
     * コントロールの初期化を行う
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        // Relies on the view containing a ListView with android.R.id.list.
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(mOnLongClickListener );
    }

    /**
     * 長押しイベント
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
        	// Only the two history adapters trigger deletion; for any other adapter the press is
        	// still consumed but nothing happens.
        	Adapter adapter = parent.getAdapter();
        	if( adapter instanceof MoraHistoryAdapter ) {
        	    // 長押しされたものを削除するかユーザーに確認する
        	    DeleteDataDialogFragment dialog = DeleteDataDialogFragment.newInstance(
        	            ((MoraHistoryAdapter)parent.getAdapter()).getDataAtPosition(position).getDownloadedFile() );
        	    // showDialogIfNeeds skips showing when a dialog with the same fragment tag is
        	    // already in the manager, so rapid long presses open one confirmation.
        	    dialog.showDialogIfNeeds( getFragmentManager(), AppBaseListFragment.this, REQUEST_DELETE );
        	    
        	} else if( adapter instanceof MoraHistoryAlbumAdapter ) {
                // 長押しされたものを削除するかユーザーに確認する
                DeleteDataDialogFragment dialog = DeleteDataDialogFragment.newInstance(
                        ((MoraHistoryAlbumAdapter)parent.getAdapter()).getDataAtPosition(position).getDownloadedFile() );
                dialog.showDialogIfNeeds( getFragmentManager(), AppBaseListFragment.this, REQUEST_DELETE );        	    
        	}
        	// Returning true marks the long press as handled, so the list does not also deliver a
        	// normal item click.
        	return true;
        }
    };

}
