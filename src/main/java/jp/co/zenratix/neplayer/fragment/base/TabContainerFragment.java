/*
 * Container for one tab. It inflates a layout holding a single container view and fills that view
 * with a child fragment whose class, arguments and tag come from its own arguments. Later screens
 * replace the child through replaceFragment. Back presses pop the child back stack before the
 * caller handles them.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.zenratix.neplayer_ver2.R;

public class TabContainerFragment extends Fragment {

	private Class<?> mClazz;
	private Bundle mBundle;
	private String mTag;
	
	/** 起動Fragment情報 */
	public static Bundle createBundle(Class<?> cls, Bundle bn, String tag) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("mClazz", cls);
		// A null child bundle becomes an empty one, so the created child always receives non-null
		// arguments.
		bundle.putParcelable("mBundle", (bn != null) ? bn : new Bundle());
		bundle.putString("mTag", tag);
		return bundle;
	}

	/** Fragment提供 */
	public static TabContainerFragment newInstance(Class<?> cls, Bundle bn, String tag) {
		TabContainerFragment f = new TabContainerFragment();
		f.setArguments(createBundle(cls, bn, tag));
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mClazz = (Class<?>) this.getArguments().getSerializable("mClazz");
		mBundle = (Bundle) this.getArguments().getParcelable("mBundle");
		mTag = this.getArguments().getString("mTag");
		
		// Runs only on first creation. After recreation, the child fragment manager restores the
		// existing child, and adding another here would create a duplicate.
		if (savedInstanceState == null) {
			// 新規起動時のみ
			Fragment f;
			try {
				// The class must be a Fragment with a public no-argument constructor. Reflection
				// failures are rethrown as IllegalArgumentException carrying only the message.
				f = (Fragment) mClazz.newInstance();
				f.setArguments(mBundle);
				FragmentTransaction tr = this.getChildFragmentManager()
						.beginTransaction();
				tr.replace(getContainerViewId(), f, mTag);
				tr.commit();
			} catch (java.lang.InstantiationException e) {
				throw new IllegalArgumentException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_container, container, false);
	}

	public int getBackStackCount() {
		return getChildFragmentManager().getBackStackEntryCount();
	}

	public boolean onBackPressed() {
		// Returns true when a child entry was popped. It returns false on an empty stack, which
		// leaves the caller to handle back.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}
	
	public Fragment getContainerFragment(){
		// Returns the fragment that currently fills the container, or null when none has been
		// added yet.
		return getChildFragmentManager().findFragmentById(getContainerViewId());
	}

	public int getContainerViewId() {
		return R.id.layoutTabContainer;
	}

	public void replaceFragment(Fragment fragment, String tag, boolean isBackStack, boolean isAnimation) {
		FragmentUtil.replaceFragment(getChildFragmentManager(), getContainerViewId(),
				fragment, tag, isBackStack, isAnimation);
	}
}
