/*
 * Hosts the quick-setting screens in R.id.layoutMain, starting with the list fragment and swapping
 * in the editor fragment when an entry is picked. Adding an entry is a three-step chain.
 * onAddQuickSettingSelected shows a name dialog. onResultDialogFragment sends that name to
 * SelectLocationQuickSettingActivity. onActivityResult builds the item from the picker's result,
 * stores it after the highest existing order, and opens the editor on it. Title changes reported
 * by fragments update the header TextView and are passed on to the base class.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.SongListActivity;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.SearchFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * クイックセッティング画面の Activity
 * 
 * 第１画面の他にクイックセッティングの編集画面のビューを持つ
 * 
 */
public class QuickSettingActivity extends SongListActivity implements OnSongListEventListener, OnQuickSettingListener, CustomDialogFragment.CallbackEvent {

    /**
     * Intent extra key read in onCreate into mQuickTitle; the value is null if the caller did not
     * set it.
     */
    public static final String PARAM_QUICK_TITLE = "PARAM_QUICK_TITLE";

    /**
     * Tags the name dialog so onResultDialogFragment can tell its result apart from dialogs
     * handled by the superclass.
     */
    private static final int REQUEST_NEWQUICKSETTING = 100;
    private String mQuickTitle;
    private TextView textViewTitle;
    /**
     * Request code for the location picker when creating an entry. The editor fragment uses 1001
     * for its own picker launch, so the two results are not confused.
     */
    private static final int REQUEST_SELECT_LOCATION     = 1000;

    /**
     * The sort item is forced only while the list fragment fills the main container, not while the
     * editor or its sub-screens are shown.
     */
    @Override
    public boolean forceShowSortItem() {
        Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        return fragmentMain instanceof QuickSettingListFragment;
    }

    @Override
    public String getCurrentPlaylistDeviceInfo(Fragment fragment) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick started from here is handled. Cancelled results and other request
        // codes fall through to SongListActivity.
        if (requestCode == REQUEST_SELECT_LOCATION && resultCode == RESULT_OK) {
            String title = data.getStringExtra("RESULT_QUICK_SETTING_NAME");
            String displayLocation = data.getStringExtra("RESULT_DISPLAY_PATH");
            String location = data.getStringExtra("RESULT_PATH");
            String storageType = data.getStringExtra("RESULT_STORAGE_TYPE");
            boolean isMusic = data.getBooleanExtra("RESULT_IS_MUSIC", false);
            // Starts from defaults and overrides only the fields that the picker returns.
            final QuickSettingItem item = QuickSettingItem.createDefault();
            item.setTitle(title);
            item.setLocation(location);
            item.setDisplayLocation(displayLocation);
            item.setStorageType(storageType);
            item.setMusic(isMusic);
            // Puts the new entry last: if the existing orders are 1, 2 and 5, the biggest is 5 and
            // the new entry gets 6. Order values need not be contiguous.
            int biggestOrder = QuickSettingHelper.getBiggestOrder(QuickSettingActivity.this);
            item.setOrder(biggestOrder + 1);
            long id = QuickSettingHelper.addItem(QuickSettingActivity.this, item);
            // When the id is -1, nothing is shown and the user stays on the current screen.
            if (id != -1) {
                // The id must be set before the editor opens, because the editor's onResume
                // reloads the row by this id.
                item.setID(id);
                // 遅延ハンドラ
                (new Handler()).post(new Runnable() 
                {
                    @Override
                    public void run() {
                        QuickSettingFragment newFragment = QuickSettingFragment.newInstance(item);
                        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, newFragment, QuickSettingFragment.TAG, true, true);
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAddQuickSettingSelected(Fragment fragment) {
        MakeQuickSettingDialogFragment dialog = MakeQuickSettingDialogFragment.newInstance(false, null);
        // The OK result comes back through onResultDialogFragment, matched by
        // REQUEST_NEWQUICKSETTING.
        dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_NEWQUICKSETTING);
    }

    @Override
    public void onQuickSettingSelected(Fragment fragment, QuickSettingItem item) {
        // The item goes to the editor as an argument. The editor then refreshes it from the
        // database in its own onResume.
        QuickSettingFragment newFragment = QuickSettingFragment.newInstance(item);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, newFragment, QuickSettingFragment.TAG, true, true);
    }

    @Override
    protected void onChangeStorageKind(String storageKind) {
        // Storage changes only produce a log line on this screen.
        LogExt.d("onChangeStorageKind");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);

        // The list is added only on first creation. After recreation, the fragment manager
        // restores whatever fragment was showing, and adding again would stack a second one.
        if (savedInstanceState == null) {
            QuickSettingListFragment fragment = QuickSettingListFragment.newInstance();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment, SearchFragment.TAG, false, false);
        }

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mQuickTitle = getIntent().getStringExtra(PARAM_QUICK_TITLE);
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle bundle, int selectedButton, Object object) {
        if (fragment.getTargetRequestCode() == REQUEST_NEWQUICKSETTING && selectedButton == CustomDialogFragment.OK) {
            // The dialog's object is the name the user typed, and the cast assumes it is a String.
            String title = (String) object;

            Intent intent = new Intent(this, SelectLocationQuickSettingActivity.class);
            // The name travels to the picker. The picker's result returns to onActivityResult
            // under REQUEST_SELECT_LOCATION.
            intent.putExtra("PARAM_QUICK_SETTING_NAME", title);
            startActivityForResult(intent, REQUEST_SELECT_LOCATION);
        } else {
            super.onResultDialogFragment(fragment, tag, bundle, selectedButton, object);
        }
    }

    @Override
    public void onTitleChanged(Fragment fragment, String title) {
        // The header is updated first, and then the base class is notified through
        // tabTitleChanged.
        textViewTitle.setText(title);
        tabTitleChanged(fragment, title);
    }

    @Override
    public void tabTitleChanged(Fragment oldFragment, String newTitle) {
        super.tabTitleChanged(oldFragment, newTitle);
    }
}
