/*
 * Lets the user reorder the tracks of one playlist. onCreate reads the playlist id, name and
 * storage path, type and device from the intent, titles the screen and shows an edit bar with a
 * finish button, then adds an OrderPlaylistFragment for that playlist. The fragment queries
 * storage through the OnSongListEventListener methods, which return the values taken from the
 * intent. Pressing finish takes the fragment's current list, writes it with
 * PlaylistHelper.orderPlaylist and closes the activity.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.zenratix.neplayer.fragment.OrderPlaylistFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class OrderPlaylistActivity extends AppBaseActivity implements OnSongListEventListener {
	
	/**
	 * Handles only the finish button; the instanceof check skips saving when the main container
	 * holds no OrderPlaylistFragment.
	 */
	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.buttonEditPlaylistOK:
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutMain);
				if (fragment instanceof OrderPlaylistFragment) {
					OrderPlaylistFragment f = (OrderPlaylistFragment) fragment;
					updatePlaylistOrder(f.getMusicList());
				}
				break;
			}
		}
	};
	
	public static final String PARAM_PLAYLIST_ID = "PARAM_PLAYLIST_ID";
	public static final String PARAM_PLAYLISTNAME = "PARAM_PLAYLISTNAME";
	public static final String PARAM_STORAGE_PATH = "PARAM_STORAGE_PATH";
	public static final String PARAM_STORAGE_TYPE = "PARAM_STORAGE_TYPE";
	public static final String PARAM_STORAGE_DEVICE = "PARAM_STORAGE_DEVICE";
	private long mPlaylistId;
	private String mPlaylistName;
	private String mStoragePath;
	private String mStorageType;
	private String mStorageDevice;
	private ViewGroup layoutEditPlaylist;
    private TextView textViewEditPlaylistLabel;
	private TextView textViewTitle;
    private Button buttonEditPlaylistOK;

	/**
	 * The three storage getters return the intent values read in onCreate, or null when the extra
	 * was absent.
	 */
	@Override
	public String getCurrentStorageType(Fragment fragment) {
		return mStorageType;
	}

	@Override
	public String getCurrentPlaylistDeviceInfo(Fragment fragment) {
		return mStorageDevice;
	}

	@Override
	public String getCurrentStoragePath(Fragment fragment) {
		return mStoragePath;
	}

	/**
	 * Title and storage change callbacks are ignored; the screen keeps the playlist and storage
	 * given at launch.
	 */
	@Override
	public void onTitleChanged(Fragment fragment, String title) {
	}

	@Override
	public void onStorageTypeChanged(Fragment fragment, String type, boolean enabled) {
	}

	@Override
	public void onStorageGroupTypeChanged(Fragment fragment, String groupName) {
	}

	@Override
	protected void onChangeStorageMountState(boolean isMounted) {
		super.onChangeStorageMountState(isMounted);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		// A missing id extra defaults to 0L.
		mPlaylistId = getIntent().getLongExtra(PARAM_PLAYLIST_ID, 0L);
		mPlaylistName = getIntent().getStringExtra(PARAM_PLAYLISTNAME);
		mStoragePath = getIntent().getStringExtra(PARAM_STORAGE_PATH);
		mStorageType = getIntent().getStringExtra(PARAM_STORAGE_TYPE);
		mStorageDevice = getIntent().getStringExtra(PARAM_STORAGE_DEVICE);
		
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			ViewUtil.setMarqueeText(textViewTitle, mPlaylistName);
		}

	    layoutEditPlaylist = (ViewGroup) findViewById(R.id.layoutEditPlaylist);
		// The edit bar and its finish button are set up only when the layout contains them, and
		// the bar is then made visible.
		if (layoutEditPlaylist != null) {
			buttonEditPlaylistOK = (Button) findViewById(R.id.buttonEditPlaylistOK);
			if (buttonEditPlaylistOK != null) {
				buttonEditPlaylistOK.setText(R.string.label_menu_finish);
				buttonEditPlaylistOK.setOnClickListener(listenerClicked);
			}

			textViewEditPlaylistLabel = (TextView) findViewById(R.id.textViewEditPlaylistLabel);
			if (textViewEditPlaylistLabel != null) {
				textViewEditPlaylistLabel.setText(R.string.label_menu_music_sorting);
			}
			layoutEditPlaylist.setVisibility(View.VISIBLE);
		}
		
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment.
		if (savedInstanceState == null) {
			OrderPlaylistFragment fragment = OrderPlaylistFragment.newInstance(mPlaylistId, mPlaylistName);
			FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment, OrderPlaylistFragment.TAG, false, false);
		}
	}

	/**
	 * A null list saves nothing and leaves the screen open; otherwise the new order is written for
	 * this playlist and storage path before the activity finishes.
	 */
	private void updatePlaylistOrder(List<Music> list) {
		if (list == null) {
			return;
		}

		PlaylistHelper.orderPlaylist(getApplicationContext(), mStoragePath, mPlaylistId, list);
		finish();
	}
}
