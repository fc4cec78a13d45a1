/*
 * Tests quick settings: saved shortcuts that pair a library location with a tap action and with
 * repeat, shuffle and equalizer choices. It covers creating, editing and deleting them, the quick
 * tab and quick grid on SongSelectActivity, and the player's quick button driven by
 * NeQuickPlayManager. Items are created either through the editing screens or directly with
 * addQuick, then checked through QuickSettingHelper.createList and on screen. Each test calls
 * Host.prepare() itself, and tearDown destroys the service. These tests only idle the main looper,
 * so they depend on work posted there.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.List;

import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.QuickPlaySettingDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.QuickSettingDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.quick.MakeQuickSettingDialogFragment;
import jp.co.zenratix.neplayer.quick.NeQuickPlayManager;
import jp.co.zenratix.neplayer.quick.QuickPlaySettingActivity;
import jp.co.zenratix.neplayer.quick.QuickSettingActivity;
import jp.co.zenratix.neplayer.quick.QuickSettingFragment;
import jp.co.zenratix.neplayer.quick.QuickSettingHelper;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.quick.SelectLocationQuickSettingActivity;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

    @After
    public void tearDown() {
        Host.release();
    }

    @Test
    public void quickSettingFromLibraryLocationEnablesQuickTab() {
        Host.prepare();
        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // The tab at index 2 stays disabled until an item is chosen as the first quick holder.
        assertFalse(tabs.getChildTabViewAt(2).isEnabled());

        ActivityController<QuickSettingActivity> quick = Robolectric.buildActivity(QuickSettingActivity.class).setup();
        idle();
        // Row 0 is the create entry, as the row counts show: two saved items give three rows.
        // Clicking it opens the name dialog.
        clickRow(quick.get().findViewById(android.R.id.list), 0);
        MakeQuickSettingDialogFragment dialog = (MakeQuickSettingDialogFragment) quick.get().getSupportFragmentManager()
                .findFragmentByTag(MakeQuickSettingDialogFragment.class.getName());
        View dialogView = dialog.getDialog().getWindow().getDecorView();
        ((EditText) dialogView.findViewById(R.id.editTextInput)).setText("Albums");
        dialogView.findViewById(R.id.buttonSave).performClick();
        idle();
        // Saving the name opens the location picker for a result, not directly.
        ShadowActivity.IntentForResult pick = shadowOf(quick.get()).getNextStartedActivityForResult();
        assertEquals(SelectLocationQuickSettingActivity.class.getName(), pick.intent.getComponent().getClassName());

        ActivityController<SelectLocationQuickSettingActivity> picker = Robolectric.buildActivity(SelectLocationQuickSettingActivity.class, pick.intent).setup();
        idle();
        ListView library = rootOf(picker.get()).getView().findViewById(android.R.id.list);
        // The location list's adapter items are menu type strings, so the ALBUM row is found by
        // equality.
        clickRow(library, rowOf(library, "ALBUM"));
        // The screen is recreated from its state after a trip through a Parcel, as after a rotation.
        Bundle saved = new Bundle();
        // The activity is paused and stopped before its state is saved, so the bundle holds the
        // picked row.
        picker.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SelectLocationQuickSettingActivity location = Robolectric.buildActivity(SelectLocationQuickSettingActivity.class, pick.intent)
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        idle();
        location.findViewById(R.id.buttonEditPlaylistOK).performClick();
        assertTrue(location.isFinishing());
        Intent result = shadowOf(location).getResultIntent();
        assertEquals("LIBRARY/ALBUM", result.getStringExtra(SelectLocationQuickSettingActivity.RESULT_PATH));

        // The result is handed back to QuickSettingActivity by hand, because the picker was built
        // as a separate activity.
        shadowOf(quick.get()).receiveResult(pick.intent, Activity.RESULT_OK, result);
        idle();
        List<QuickSettingItem> items = QuickSettingHelper.createList(quick.get());
        assertEquals(1, items.size());
        assertEquals("Albums", items.get(0).getTitle());
        assertEquals("LIBRARY/ALBUM", items.get(0).getLocation());
        assertEquals("DEVICE", items.get(0).getStorageType());
        // A value of 0 here means no item has been set as the first holder yet.
        assertEquals(0, QuickSettingHelper.getFirstQuickHolderId(quick.get()));

        Fragment edit = quick.get().getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        assertTrue(edit instanceof QuickSettingFragment);
        assertEquals("Albums", ((TextView) edit.getView().findViewById(R.id.textViewTitle)).getText().toString());
        edit.getView().findViewById(R.id.imageButtonQuickHolder).performClick();
        quick.pause();
        // The holder choice is read after pause(), so it must be stored by then.
        assertEquals(items.get(0).getID(), QuickSettingHelper.getFirstQuickHolderId(quick.get()));

        main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        tabs = main.findViewById(android.R.id.tabs);
        assertTrue(tabs.getChildTabViewAt(2).isEnabled());
        tabs.getChildTabViewAt(2).performClick();
        idle();
        // The quick tab opens the held item's location, LIBRARY/ALBUM, as an AlbumFragment.
        assertTrue(rootOf(main) instanceof AlbumFragment);
    }

    @Test
    public void longPressDeletesAQuickSetting() {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        addQuick(app, "First", "LIBRARY/ALBUM", 0, 0);
        addQuick(app, "Second", "LIBRARY/ARTIST", 0, 0);
        QuickSettingActivity quick = Robolectric.buildActivity(QuickSettingActivity.class).setup().get();
        idle();
        ListView list = quick.findViewById(android.R.id.list);
        // Three rows: the create entry plus the two items, so position 1 is First.
        assertEquals(3, list.getAdapter().getCount());
        // The listener is called directly with a null view, because the handler only needs the
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
        idle();
        dialogView(quick, QuickSettingDialogFragment.class.getName()).findViewById(R.id.linearLayoutDelete).performClick();
        idle();
        // Deletion waits for the confirm dialog's OK button, and after it only Second remains,
        // both in storage and in the adapter.
        dialogView(quick, CommonConfirmDialogFragment2.class.getName()).findViewById(R.id.buttonOK).performClick();
        idle();
        List<QuickSettingItem> items = QuickSettingHelper.createList(app);
        assertEquals(1, items.size());
        assertEquals("Second", items.get(0).getTitle());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Second", ((QuickSettingItem) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void tappingATapRowStoresTheTapAction() {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        addQuick(app, "Song", "LIBRARY/MUSIC/1", 0, 0);
        QuickSettingActivity quick = Robolectric.buildActivity(QuickSettingActivity.class).setup().get();
        idle();
        // Row 1 is the only saved item, and clicking it opens the editing fragment in layoutMain.
        clickRow(quick.findViewById(android.R.id.list), 1);
        // layoutTap shows the choices and layoutTapPlay picks one. The fragment is looked up again
        // each time, because the view may have been replaced.
        quick.getSupportFragmentManager().findFragmentById(R.id.layoutMain).getView().findViewById(R.id.layoutTap).performClick();
        idle();
        quick.getSupportFragmentManager().findFragmentById(R.id.layoutMain).getView().findViewById(R.id.layoutTapPlay).performClick();
        // The stored tap value moves from 0 to 1, the value the Play item in the home test uses.
        assertEquals(1, QuickSettingHelper.createList(app).get(0).getTap());
    }

    @Test
    public void homeQuickItemsApplyTheirSettingsOrReportMissingSongs() throws Exception {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        FileManagementTest.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/quick.wav"));
        FileManagementTest.scan(app);
        long id;
        // After scanning a single file, the store's first row is that file.
        try (Cursor c = app.getContentResolver().query(NeMediaStore.Audio.CONTENT_URI, new String[] { "_id" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
        }
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(app);
        // The preferences start from known values so changes made by the Play item can be seen.
        prefs.setPlayMode(0);
        prefs.setRandomMode(false);
        prefs.setEqualizerEnabled(false);
        addQuick(app, "Play", "LIBRARY/MUSIC/" + id, 1, 1);
        addQuick(app, "Next", "LIBRARY/MUSIC/" + id, 2, 0);
        // id + 100 is assumed to be absent from the store, since only one file was scanned.
        addQuick(app, "Gone", "LIBRARY/MUSIC/" + (id + 100), 1, 0);

        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        idle();
        clickQuick(main, "Next");
        assertEquals(main.getString(R.string.IDS_LBL_HOME_QUICK_NOT_ADD_NEXTPLAY), ShadowToast.getTextOfLatestToast());
        clickQuick(main, "Gone");
        assertEquals(main.getString(R.string.IDS_LBL_HOME_QUICK_DELET_MUSIC), ShadowToast.getTextOfLatestToast());
        // Neither Next nor Gone started an activity; each only showed its toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The toast count is reset so the zero-count check applies only to Play.
        ShadowToast.reset();
        clickQuick(main, "Play");
        assertEquals(0, ShadowToast.shownToastCount());
        // Running Play writes its repeat, shuffle and equalizer choices into the preferences: play
        // mode 2, random on and equalizer on.
        assertEquals(2, prefs.getPlayMode());
        assertTrue(prefs.isRandomMode());
        assertTrue(prefs.isEqualizerEnabled());
    }

    @Test
    public void quickPlayButtonRunsTheChosenAction() {
        Host.prepare();
        NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(RuntimeEnvironment.getApplication());
        // With quick play disabled, the player's quick button opens the quick play settings screen
        // instead of running an action.
        manager.setQuickPlayEnabled(false);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        idle();
        play.findViewById(R.id.imageButtonQuick).performClick();
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(QuickPlaySettingActivity.class.getName(), next.getComponent().getClassName());

        QuickPlaySettingActivity setting = Robolectric.buildActivity(QuickPlaySettingActivity.class, next).setup().get();
        idle();
        setting.findViewById(R.id.imageButtonQuickSetting).performClick();
        setting.findViewById(R.id.layoutTap).performClick();
        idle();
        DialogFragment menu = (DialogFragment) setting.getSupportFragmentManager()
                .findFragmentByTag(QuickPlaySettingDialogFragment.class.getName());
        // Picking the play-setting entry updates the tap label and enables quick play.
        menu.getDialog().findViewById(R.id.linearLayoutPlaySetting).performClick();
        idle();
        assertEquals(setting.getString(R.string.IDS_LBL_QUICK_PLAY_SHOW_PLAY_SETTING),
                ((TextView) setting.findViewById(R.id.textViewTap)).getText().toString());
        assertTrue(manager.getQuickPlayEnabled());

        play.findViewById(R.id.imageButtonQuick).performClick();
        // Now the button runs the chosen action, which opens SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(play);
        prefs.setUpSamplingMode(false);
        prefs.setIntegralMultipleMode(false);
        manager.setCurrentQuickPlayType(NeQuickPlayManager.NeQuickPlayTypeIntegerMultipleSwitch);
        play.findViewById(R.id.imageButtonQuick).performClick();
        // This type flips up-sampling and integral-multiple mode together: from both off to both
        // on, then back to both off on the next press.
        assertTrue(prefs.isUpSamplingMode() && prefs.isIntegralMultipleMode());
        play.findViewById(R.id.imageButtonQuick).performClick();
        assertFalse(prefs.isUpSamplingMode() || prefs.isIntegralMultipleMode());

        manager.setCurrentQuickPlayType(NeQuickPlayManager.NeQuickPlayTypeShowGraphicEQ);
        play.findViewById(R.id.imageButtonQuick).performClick();
        // The graphic equalizer type starts no activity here.
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    /**
     * Writes an item directly through QuickSettingHelper with DEVICE storage and both shuffle and
     * equalizer on. The home test expects those two choices to be applied.
     */
    private static void addQuick(NePlayerApplication app, String title, String location, int tap, int repeat) {
        QuickSettingItem item = QuickSettingItem.createDefault();
        item.setTitle(title);
        item.setLocation(location);
        item.setDisplayLocation(location);
        item.setStorageType("DEVICE");
        item.setMusic(true);
        item.setTap(tap);
        item.setRepeat(repeat);
        item.setShuffle(true);
        item.setEqualizer(true);
        QuickSettingHelper.addItem(app, item);
    }

    /**
     * Dialogs opened from the fragment in layoutMain are registered in that fragment's parent
     * manager under their class name as tag.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        DialogFragment dialog = (DialogFragment) list.getParentFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * A RecyclerView creates its item views only during layout. So the grid is measured at 1080 px
     * wide and up to 1920 px tall, and then laid out before its children are searched. A missing
     * title fails the test with the title as the message.
     */
    private static void clickQuick(SongSelectActivity main, String title) {
        RecyclerView grid = rootOf(main).getView().findViewById(R.id.recyclerViewQuick);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.textViewTitle);
            if (title.equals(text.getText().toString())) {
                grid.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Runs the main looper's queued tasks once, with no sleep.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the adapter position whose item equals menuType, and fails the test if there is
     * none.
     */
    private static int rowOf(ListView list, String menuType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (menuType.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(menuType);
    }

    /**
     * Builds the row from the adapter instead of reading a laid-out child, so it works before the
     * list has been laid out.
     */
    private static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * The tab content holds a TabContainerFragment, and its container fragment is the current
     * tab's page.
     */
    private static Fragment rootOf(FragmentActivity activity) {
        TabContainerFragment tab = (TabContainerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        return tab.getContainerFragment();
    }
}
