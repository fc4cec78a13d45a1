/*
 * Once its activity exists, looks up the first stored quick setting and passes it to the hosting
 * activity when that activity implements OnOtherMenuEventListener. The listener is held from
 * onAttach until onDetach.
 */
package jp.co.zenratix.neplayer.quick;

import android.app.Activity;
import android.os.Bundle;

import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;

public class QuickHolderFragment extends SongBaseFragment {
	public static final String TAG = QuickHolderFragment.class.getName();

	private OnOtherMenuEventListener mOnOtherMenuEventListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static Bundle createBundle() {
		Bundle args = new Bundle();

		return args;
	}

	public static QuickHolderFragment newInstance(final QuickSettingItem item) {
		QuickHolderFragment fragment = new QuickHolderFragment();
		final Bundle args = createBundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		QuickSettingItem first = QuickSettingHelper.getFirstItem(getActivity());
		// Nothing is sent when no item is stored or the host is not a listener.
		if (first != null && mOnOtherMenuEventListener != null) {
			mOnOtherMenuEventListener.onSelectedQuickSettingItem(this, first, true);
		}
	}

	@Override
	protected void onChangeStorage(String storageKind) {
	}

	/**
	 * アクティビティがフラグメントにアタッチされる際に呼び出されます。
	 *
	 * @param activity
	 *            フラグメントがアタッチされるアクティビティ
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface leaves the listener null, so the forwarding
		// in onActivityCreated does nothing.
		if (activity instanceof OnOtherMenuEventListener) {
			mOnOtherMenuEventListener = (OnOtherMenuEventListener) activity;
		}
	}

	/**
	 * アクティビティからフラグメントが分離される際に呼び出されます。
	 */
	@Override
	public void onDetach() {
		// Clearing the listener stops a detached fragment from calling into its former activity.
		mOnOtherMenuEventListener = null;
		super.onDetach();
	}

}
