package jp.co.zenratix.neplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.FormatFragment;
import jp.co.zenratix.neplayer.fragment.GenreFragment;
import jp.co.zenratix.neplayer.fragment.HomeFragment;
import jp.co.zenratix.neplayer.fragment.LibraryFragment;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LicensingErrorDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ReviewDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRefusedLicenceClosesApp() {
        Application app = Host.prepare();
        assertTrue(app instanceof NePlayerApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        SplashActivity splash = controller.get();
        LicensingErrorDialogFragment dialog = (LicensingErrorDialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag(LicensingErrorDialogFragment.class.getName());
        assertNotNull(dialog);
        View v = dialog.getDialog().getWindow().getDecorView();
        assertTrue(((TextView) v.findViewById(R.id.textViewAlert)).getText().toString().contains("ErrorCode:561"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        v.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag(LicensingErrorDialogFragment.class.getName()));
    }

    @Test
    public void splashTapsDoNotPassTheLicenceCheck() {
        Host.prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.layoutSplash).performClick();
        splash.findViewById(R.id.layoutSplash).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        splash.findViewById(R.id.layoutSplash).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(LicensingErrorDialogFragment.class.getName()));
    }

    @Test
    public void songSelectShowsThreeTabsAndLastPlayed() {
        Application app = Host.prepare();
        Music last = new Music();
        last.setTitle("Last song");
        last.setUrl(new File(app.getFilesDir(), "last.wav").getPath());
        AppPreferenceManager.sharedManager(app).setCurrentPlayContent(new PlayContentEx(Collections.singletonList(last), last));
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        Fragment home = rootOf(activity);
        assertTrue(home instanceof HomeFragment);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.relativeLayOutLastPlay).getVisibility());
        assertEquals("Last song", ((TextView) home.getView().findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutCurrentMusic).getVisibility());
        tabs.getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rootOf(activity) instanceof LibraryFragment);
    }

    @Test
    public void emptyLibraryOpensGenresAndFormats() {
        Host.prepare();
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openMenu(activity, "Genres");
        assertTrue(rootOf(activity) instanceof GenreFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openMenu(activity, "Formats");
        assertTrue(rootOf(activity) instanceof FormatFragment);
    }

    /** Taps the library menu row that shows text. */
    private static void openMenu(FragmentActivity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (LibraryBrowseTest.find(row, text) != null) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu " + text);
    }

    @Test
    public void tabChosenInLibrarySettingsShowsOnSongSelect() {
        assertTrue(thirdTabChosenInLibrarySettings(R.string.menu_album) instanceof AlbumFragment);
    }

    @Test
    public void folderTabChosenInLibrarySettingsShowsOnSongSelect() {
        assertTrue(thirdTabChosenInLibrarySettings(R.string.menu_folder) instanceof FileItemFragment);
    }

    /** Picks the menu in the library settings, which makes it the third tab, and opens that tab on the main screen. */
    private static Fragment thirdTabChosenInLibrarySettings(int menu) {
        Application app = Host.prepare();
        LibraryActivity settings = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.list);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).clickFirstItemContainingText(app.getString(menu));
        settings.findViewById(R.id.imageButtonSelectMenuFinish).performClick();
        assertTrue(settings.isFinishing());

        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return rootOf(activity);
    }

    @Test
    public void dacUnconnectedOpensSongSelectWithReviewEvery30thLaunch() {
        Application app = Host.prepare();
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(app);
        boolean show = prefs.isShowConnectionMode();
        prefs.setIgnoreReviewDialog(false);
        prefs.setAppLaunchCount(29);
        DacUnconnectedActivity activity = Robolectric.buildActivity(DacUnconnectedActivity.class).setup().get();
        activity.findViewById(R.id.layoutCheck).performClick();
        activity.findViewById(R.id.imageButtonClose).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(!show, prefs.isShowConnectionMode());
        assertTrue(next.getBooleanExtra(SongSelectActivity.INTENT_TAG_REVIEW, false));

        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class, next).setup().get();
        DialogFragment review = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ReviewDialogFragment.class.getName());
        review.getDialog().findViewById(R.id.linearLayoutEvaluate).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertFalse(((NePlayerApplication) app).isShowLaunchReviewDialog());

        prefs.setAppLaunchCount(30);
        prefs.setIgnoreReviewDialog(false);
        activity = Robolectric.buildActivity(DacUnconnectedActivity.class).setup().get();
        activity.findViewById(R.id.imageButtonClose).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra(SongSelectActivity.INTENT_TAG_REVIEW, true));
    }

    @Test
    public void dacConnectedShowsTheDacAndOpensSongSelect() {
        Host.prepare();
        Intent intent = new Intent().putExtra(DacConnectedActivity.INTENT_TAG_DAC_NAME, "RK-DA60C");
        DacConnectedActivity activity = Robolectric.buildActivity(DacConnectedActivity.class, intent).setup().get();
        assertEquals("RK-DA60C", ((TextView) activity.findViewById(R.id.textViewModel)).getText().toString());
        activity.findViewById(R.id.imageButtonOK).performClick();
        assertEquals(SongSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static Fragment rootOf(FragmentActivity activity) {
        TabContainerFragment tab = (TabContainerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        return tab.getContainerFragment();
    }
}
