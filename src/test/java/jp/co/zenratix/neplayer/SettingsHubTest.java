package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.co.zenratix.neplayer.fragment.dialog.LicenseDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PrivacyPolicyDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.VersionDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    @Test
    public void moreOpensSettingsWhoseRowsOpenTheirScreens() {
        Host.prepare();
        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        idle();
        assertTrue(optionsMenu(main).findItem(R.id.action_more).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_more);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivityUiux.class.getName(), intent.getComponent().getClassName());
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle();
        assertFalse(optionsMenu(main).findItem(R.id.action_more).isVisible());

        SettingsActivityUiux settings = Robolectric.buildActivity(SettingsActivityUiux.class, intent).setup().get();
        assertEquals(0, assertOpens(settings, R.id.exportPlaylist, FileSelectPlaylistActivity.class).getIntExtra("PARAM_MODE", -1));
        assertEquals(1, assertOpens(settings, R.id.importPlaylist, FileSelectPlaylistActivity.class).getIntExtra("PARAM_MODE", -1));
        assertOpens(settings, R.id.storage, StorageActivity.class);
        assertOpens(settings, R.id.streamingService, StreamingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.payment).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.specifiedCommercialTransaction).getVisibility());
        assertOpens(settings, R.id.payment, PurchaseActivity.class);
        assertOpens(settings, R.id.specifiedCommercialTransaction, SpecifiedCommercialTransactionsLawActivity.class);
        settings.findViewById(R.id.contact).performClick();
        assertEquals(settings.getString(R.string.IDS_LBL_CONTACTS_SECTION_URL), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionDialogShowsTheVersionThePrivacyPolicyAndLicenceFromAssets() throws Exception {
        Host.prepare();
        SettingsActivityUiux settings = Robolectric.buildActivity(SettingsActivityUiux.class).setup().get();
        VersionDialogFragment version = openVersion(settings);
        String text = ((TextView) version.getDialog().findViewById(R.id.textViewVersion)).getText().toString();
        assertTrue(text, text.contains(" version 1.0\n"));
        version.getDialog().findViewById(R.id.textViewPrivacyPolicy).performClick();
        idle();
        PrivacyPolicyDialogFragment policy = (PrivacyPolicyDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyDialogFragment.class.getName());
        assertTrue(policy.getDialog().isShowing());
        assertNotNull(LibraryBrowseTest.find(policy.getDialog().getWindow().getDecorView(),
                settings.getString(R.string.IDS_LBL_PRIVACY_POLICY_LIBRARY)));

        openVersion(settings).getDialog().findViewById(R.id.textViewLicence).performClick();
        idle();
        LicenseDialogFragment licence = (LicenseDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(LicenseDialogFragment.class.getName());
        ViewFlipper flipper = licence.getDialog().findViewById(R.id.viewFlipperLicense);
        long end = System.currentTimeMillis() + 10000;
        while (flipper.getDisplayedChild() != LicenseDialogFragment.VIEW_LICENSE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(LicenseDialogFragment.VIEW_LICENSE, flipper.getDisplayedChild());
        String ffmpeg = ((TextView) licence.getDialog().findViewById(R.id.textViewLicense1)).getText().toString();
        String libusb = ((TextView) licence.getDialog().findViewById(R.id.textViewLicense6)).getText().toString();
        assertEquals(asset(settings, "license/LICENSE_ffmpeg"), ffmpeg);
        assertEquals(asset(settings, "license/LICENSE_libusb"), libusb);
    }

    private static VersionDialogFragment openVersion(SettingsActivityUiux settings) {
        settings.findViewById(R.id.versionInformation).performClick();
        idle();
        return (VersionDialogFragment) settings.getSupportFragmentManager().findFragmentByTag(VersionDialogFragment.class.getName());
    }

    @Test
    public void dacGuidanceTogglesPersist() {
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(Host.prepare());
        boolean guidance = prefs.isShowConnectionMode();
        boolean dialog = prefs.isShowConnectionDialogMode();
        ActivityController<SettingsActivityUiux> controller = Robolectric.buildActivity(SettingsActivityUiux.class).setup();
        controller.get().findViewById(R.id.imageButtonGuidance).performClick();
        controller.get().findViewById(R.id.imageButtonDACConnecting).performClick();
        controller.recreate();
        SettingsActivityUiux settings = controller.get();
        assertEquals(!guidance, prefs.isShowConnectionMode());
        assertEquals(!dialog, prefs.isShowConnectionDialogMode());
        assertEquals(guidance ? 0 : 1, level(settings, R.id.imageButtonGuidance));
        assertEquals(dialog ? 0 : 1, level(settings, R.id.imageButtonDACConnecting));
        settings.findViewById(R.id.imageButtonGuidance).performClick();
        assertEquals(guidance, prefs.isShowConnectionMode());
        assertEquals(guidance ? 1 : 0, level(settings, R.id.imageButtonGuidance));
    }

    private static Menu optionsMenu(SongSelectActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static int level(SettingsActivityUiux settings, int id) {
        return ((ImageButton) settings.findViewById(id)).getDrawable().getLevel();
    }

    private static Intent assertOpens(SettingsActivityUiux settings, int row, Class<?> screen) {
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String asset(SettingsActivityUiux settings, String name) throws Exception {
        try (InputStream in = settings.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8").replace('\f', ' ').replaceAll("\n$", "");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
