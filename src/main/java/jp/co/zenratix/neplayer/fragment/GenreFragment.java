/*
 * Hosts a ViewPager with one GenreChildFragment page per genre from CategoryList, plus a title
 * text and up to six dot indicators on each side. onCreateView finds the views and hooks page
 * selection to onChangePage. onActivityCreated drops any adapter and calls refresh, which creates
 * the adapter once, moves to the genre id given in the arguments, and then calls onChangePage.
 * onChangePage sets the dots and the genre title and tells the song-list listener which genre is
 * selected. Storage changes reach each existing page fragment whose view exists.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.fragment.base.IStorageChangeFragment;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer.query2.CategoryList;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ジャンル別の曲リストリストフラグメントです.
 */
public class GenreFragment extends SongBaseFragment {

	static public final String TAG = GenreFragment.class.getName();

	/**
	 * Assigned in onAttach only if the activity implements the interface and cleared in onDetach,
	 * so it can be null.
	 */
	private OnSongListEventListener mOnSongListEventListener = null;

	private GenrePagerAdapter mGenrePagerAdapter;

	/**
	 * Despite its name it shows the selected genre's name, taken from getPageTitle.
	 */
	private TextView textViewFormat;
	private ImageView[] imageViewIndicatorLeft;
	private ImageView[] imageViewIndicatorRight;
	private ViewPager viewPagerList;

	/**
	 * Both indicator arrays have this length, so the layout must contain imageViewIndicatorLeft0
	 * to 5 and imageViewIndicatorRight0 to 5.
	 */
	private static final int MAX_INDICATOR_COUNT = 6;

	/**
	 * A value of -1 means no preset genre, and refresh then keeps the pager's current item.
	 */
	private long mFirstGenreId = -1; // ジャンルリスト作成時に、一番初めに表示するジャンルID

	public static Bundle createBundle() {
		return createBundle(-1);
	}

	/**
	 * The key must match the one onCreate reads; -1 means no initial genre.
	 */
	public static Bundle createBundle(long firstGenreId) {
		Bundle b = new Bundle();
		b.putLong("mFirstGenreId", firstGenreId);
		return b;
	}

	public static GenreFragment newInstance() {
		GenreFragment fragment = new GenreFragment();
		fragment.setArguments(createBundle(-1));
		return fragment;
	}

	public static GenreFragment newInstance(long firstGenreId) {
		GenreFragment fragment = new GenreFragment();
		fragment.setArguments(createBundle(firstGenreId));
		return fragment;
	}

	/**
	 * Turns on one left dot for each page before the current one and one right dot for each page
	 * after it, with at most six per side.
	 */
	private void onChangePage(int position) {
		// Returns early until refresh has built the adapter.
		if (mGenrePagerAdapter == null)
			return;
		int count = mGenrePagerAdapter.getCount();

		// With 5 pages and position 3, rightcount = 5 - 3 - 1 = 1 and leftcount = 5 - 1 - 1 = 3,
		// so three left dots and one right dot appear.
		int rightcount = count - position - 1;
		int leftcount = count - rightcount - 1;
		for (int i = 0; i < imageViewIndicatorLeft.length; i++) {
			if (i < leftcount) {
				imageViewIndicatorLeft[i].setVisibility(View.VISIBLE);
			} else {
				imageViewIndicatorLeft[i].setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < imageViewIndicatorRight.length; i++) {
			if (i < rightcount) {
				imageViewIndicatorRight[i].setVisibility(View.VISIBLE);
			} else {
				imageViewIndicatorRight[i].setVisibility(View.GONE);
			}
		}
		// getPageTitle yields an empty string for an empty genre list, so the title is blanked
		// rather than indexing past the end.
		textViewFormat.setText(mGenrePagerAdapter.getPageTitle(position));

		OnSongListSelectedEventListener listener = getOnSongListSelectedEventListener();
		// getCategory would throw on an empty list, so the listener is notified only when a genre
		// exists.
		if (listener != null && count > 0) {
			listener.selectGenre(this, mGenrePagerAdapter.getCategory(position));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mOnSongListEventListener != null) {
			mOnSongListEventListener.onTitleChanged(this,
					getString(R.string.title_activity_genre));
		}
		// Discarding the adapter makes refresh create a new one and set it on the pager from
		// onCreateView.
		mGenrePagerAdapter = null;
		refresh();

		// Records a screen view under the genre title through the application object.
		NePlayerApplication application = (NePlayerApplication) getActivity()
				.getApplication();
		application.sendScreenView(getActivity(),
				getString(R.string.title_activity_genre));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnSongListEventListener) {
			mOnSongListEventListener = (OnSongListEventListener) activity;
		}
	}

	@Override
	protected void onChangeStorage(String storage) {
		// Nothing to forward before refresh has created the adapter.
		if (mGenrePagerAdapter == null)
			return;

		int count = mGenrePagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// ページのフラグメントをタグで取得する
			String tag = "android:switcher:" + R.id.viewPagerList + ":" + i; //$NON-NLS-1$ //$NON-NLS-2$
			Fragment fragment = getChildFragmentManager().findFragmentByTag(
					tag);
			if (fragment instanceof IStorageChangeFragment) {
				View v = fragment.getView();
				// Pages whose view does not exist yet are skipped.
				if (v != null) {
					IStorageChangeFragment cf = (IStorageChangeFragment) fragment;
					cf.changeStorage(storage);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Reads the id stored by createBundle, defaulting to -1 when the key is missing.
			mFirstGenreId = getArguments().getLong("mFirstGenreId", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String packageName = getActivity().getPackageName();

		View view = inflater.inflate(R.layout.fragment_format, container, false);

		textViewFormat = (TextView) view.findViewById(R.id.textViewFormat);

		imageViewIndicatorLeft = new ImageView[MAX_INDICATOR_COUNT];
		for (int i = 0; i < imageViewIndicatorLeft.length; i++) {
			// Each indicator is found by its suffixed resource name, so all six names must exist
			// in the layout for the cast and setVisibility to succeed.
			int resId = getResources().getIdentifier("imageViewIndicatorLeft" + i, "id", packageName);
			imageViewIndicatorLeft[i] = (ImageView) view.findViewById(resId);
			imageViewIndicatorLeft[i].setVisibility(View.GONE);
		}

		imageViewIndicatorRight = new ImageView[MAX_INDICATOR_COUNT];
		for (int i = 0; i < imageViewIndicatorRight.length; i++) {
			int resId = getResources().getIdentifier("imageViewIndicatorRight" + i, "id", packageName);
			imageViewIndicatorRight[i] = (ImageView) view.findViewById(resId);
			imageViewIndicatorRight[i].setVisibility(View.GONE);
		}

		viewPagerList = (ViewPager) view.findViewById(R.id.viewPagerList);
		// Only page selection matters here; the scroll callbacks do nothing.
		viewPagerList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				onChangePage(position);
			}
		});

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnSongListEventListener = null;
	}

	/**
	 * Fetches the genre list on every call but uses it for the adapter only when none exists. An
	 * existing adapter keeps its first list while the search below runs over the new one.
	 */
	public void refresh() {

		List<Category> list = CategoryList.createGenreList(getActivity());

		// アダプターがない場合、アダプターの作成をしなければならない。
		if (mGenrePagerAdapter == null) {
			mGenrePagerAdapter = new GenrePagerAdapter(
					getChildFragmentManager(), list);
			viewPagerList.setAdapter(mGenrePagerAdapter);
		}

		// 初めに表示するジャンルを選択する
		if (mFirstGenreId != -1) {
			for (int i = 0; i < list.size(); i++) {
				Category g = list.get(i);
				if (g.getGenre_id() == mFirstGenreId) {
					// Selects the first genre whose id equals mFirstGenreId; with no match the
					// pager keeps its current item.
					viewPagerList.setCurrentItem(i);
					break;
				}
			}
		}

		// アイコンを変更するために明示的に呼び出す。
		onChangePage(viewPagerList.getCurrentItem());
	}

	/**
	 * ジャンル別の曲リストリストTabを表示するPagerAdapterです.
	 */
	public static class GenrePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The list given to the constructor; getCount, getItem, getCategory and getPageTitle all
		 * index into it.
		 */
		private List<Category> mCategoriesList;

		public GenrePagerAdapter(FragmentManager fm,
								 List<Category> categoriesList) {
			super(fm);
			mCategoriesList = categoriesList;
		}

		public Category getCategory(int position) {
			return mCategoriesList.get(position);
		}

		@Override
		public int getCount() {
			return mCategoriesList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment is yet stored under the page's
			// tag.
			return GenreChildFragment.newInstance(mCategoriesList.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Guards the empty case so onChangePage can set a blank title when there are no
			// genres.
			if (mCategoriesList.size() == 0) {
				return ""; //$NON-NLS-1$
			}
			return mCategoriesList.get(position).getGenre();
		}
	}
}
