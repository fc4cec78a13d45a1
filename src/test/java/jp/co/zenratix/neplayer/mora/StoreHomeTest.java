/*
 * Opens the home activity, SongSelectActivity, under Robolectric and taps its store banners and
 * its download-destination button. Each banner tap is checked through the next activity the home
 * screen started. The destination dialog is checked through its check marks and the import mode it
 * saves. Taps are spaced out by afterClickGuard so none falls inside the home screen's tap window.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.SongSelectActivity;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The store parts of the home screen: the banners that lead to each store's sign-in, and the download destination. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    private Application app;
    private SongSelectActivity home;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    @Test
    public void bannersOpenEachStoresSignIn() throws Exception {
        startHome();
        assertEquals(MoraSigninActivity.class.getName(), opened(R.id.imageViewMoraBanner));
        assertEquals(EOnkyoSigninActivity.class.getName(), opened(R.id.imageViewEonkyoMusicBanner));
        assertEquals(OtotoySigninActivity.class.getName(), opened(R.id.imageViewOttotoyMusicBanner));
    }

    @Test
    public void destinationChoiceIsSavedOnlyOnOk() throws Exception {
        // Import mode 1 is expected to show the SD check mark as selected when the dialog opens.
        AppPreferenceManager.sharedManager(app).setImportMode(1);
        startHome();
        Dialog dialog = openDestination();
        assertEquals(1, ((ImageView) dialog.findViewById(R.id.imageViewCheckSD)).getDrawable().getLevel());
        // The USB choice stays hidden in this setup.
        assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutUSB).getVisibility());
        dialog.findViewById(R.id.linearLayoutInternalStorage).performClick();
        // Cancelling after a choice must leave the saved mode at 1.
        dialog.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppPreferenceManager.sharedManager(app).getImportMode());

        // Waits out the tap guard before the button is tapped again.
        afterClickGuard();
        dialog = openDestination();
        dialog.findViewById(R.id.linearLayoutInternalStorage).performClick();
        // Choosing internal storage moves the check mark at once, before OK is pressed.
        assertEquals(1, ((ImageView) dialog.findViewById(R.id.imageViewCheckInternal)).getDrawable().getLevel());
        assertEquals(0, ((ImageView) dialog.findViewById(R.id.imageViewCheckSD)).getDrawable().getLevel());
        dialog.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK saves internal storage as mode 0 and closes the dialog.
        assertEquals(0, AppPreferenceManager.sharedManager(app).getImportMode());
        assertFalse(dialog.isShowing());
    }

    /** The home screen takes one tap per half second, by the wall clock. */
    private static void afterClickGuard() throws InterruptedException {
        // 600 ms clears the half-second window with room to spare; idling the looper would not
        // move the wall clock the guard reads.
        Thread.sleep(600);
    }

    private void startHome() {
        home = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        // Lets work that the activity posted during startup run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openDestination() {
        home.findViewById(R.id.buttonImportDestinationSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog the button just showed is the latest one.
        return ShadowDialog.getLatestDialog();
    }

    private String opened(int banner) throws InterruptedException {
        // Waits before each tap so the second and third banners are not ignored.
        afterClickGuard();
        home.findViewById(banner).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the start caused by this tap.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
