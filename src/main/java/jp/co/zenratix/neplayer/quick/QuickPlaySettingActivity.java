/*
 * Shows the quick play setting screen and copies fragment titles into its own title view.
 */
package jp.co.zenratix.neplayer.quick;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.SongListActivity;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.SearchFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class QuickPlaySettingActivity extends SongListActivity implements CustomDialogFragment.CallbackEvent{
	private TextView textViewTitle;

	@Override
	protected void onChangeStorageKind(String storageKind) {
		LogExt.d("onChangeStorageKind");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_play_setting);
		// The fragment is added only on a fresh start; after recreation, the fragment manager's
		// restored fragment is kept.
		if (savedInstanceState == null) {
			final QuickPlaySettingFragment fragment = QuickPlaySettingFragment.newInstance();
			FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment, SearchFragment.TAG, false, false);
		}
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
	}

	@Override
	public void onTitleChanged(final Fragment fragment, final String title) {
		super.onTitleChanged(fragment, title);
		// Titles that child fragments report are shown in the header text view.
		textViewTitle.setText(title);
	}

}
