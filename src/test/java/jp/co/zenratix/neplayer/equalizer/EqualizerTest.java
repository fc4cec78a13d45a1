/*
 * Robolectric tests of the equalizer screen that drive its band sliders, gain knob, spline view
 * and preset dialogs with synthetic touches and clicks, then check the result in the current
 * preset PresetManager holds. Every test starts from empty preferences because clearPresets runs
 * both before and after each one. start() builds the activity with an initial-type extra and
 * drains the main looper so layout and posted work finish before any view is touched. Spline tests
 * compute touch points from the view's measured size and the layout constants. The helpers drag,
 * row and answer wrap a touch sequence, a preset-list lookup by name and the filling of the latest
 * input dialog.
 */
package jp.co.zenratix.neplayer.equalizer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import jp.co.zenratix.neplayer.EqualizerActivity;
import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.equalizer.presets.Default;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EqualizerTest {
    /**
     * Application from Host.prepare, used for PresetManager lookups and for the launch intent.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // Preferences are cleared before the application is prepared, so it starts with no current
        // preset and no custom presets.
        clearPresets();
        mApp = Host.prepare();
    }

    @After
    public void tearDown() {
        clearPresets();
    }

    private static void clearPresets() {
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(RuntimeEnvironment.getApplication());
        prefs.setCurrentPreset("");
        // Custom presets are stored as a JSON array string; "[]" means none.
        prefs.setCustomPresets("[]");
    }

    @Test
    public void graphSlidersAndKnobsSetTheCurrentPreset() {
        EqualizerActivity activity = start(EqualizerActivity.INITIAL_TYPE_GRAPHIC);
        // Gain of band index 5 (1 kHz in the 10-band set) before any change, to compare after
        // restore.
        float pop1k = current().getBandData()[5].getGain();

        View band = activity.findViewById(R.id.freq1k);
        // A touch at the very top of the 1 kHz slider is expected to set +12.0 dB.
        drag(band.findViewById(R.id.skLevel), 1, 0);
        assertEquals("+12.0", ((TextView) band.findViewById(R.id.tvBand)).getText().toString());
        assertEquals(1000f, current().getBandData()[5].getFrequency(), 0);
        assertEquals(12f, current().getBandData()[5].getGain(), 0);

        View knob = activity.findViewById(R.id.knbGain);
        // Touch at the knob's right edge, halfway down: expected gain -12 + 24 * 201 / 241 ≈
        // 8.017, displayed as "+8.0".
        drag(knob, knob.getWidth(), knob.getHeight() / 2f);
        assertEquals(-12f + 24f * 201 / 241, current().getGain(), 1e-4);
        assertEquals("+8.0", ((TextView) activity.findViewById(R.id.tvGainValue)).getText().toString());

        // Switching to 15 bands keeps the 1 kHz band at +12 dB, now at index 8.
        activity.findViewById(R.id.ivBandTypeTop).performClick();
        NeBandParameter[] bands15 = current().getBandData();
        assertEquals(15, bands15.length);
        assertEquals(1000f, bands15[8].getFrequency(), 0);
        assertEquals(12f, bands15[8].getGain(), 0);

        // Restore returns to 10 bands with the 1 kHz gain the preset had at the start, within 0.1
        // dB.
        activity.findViewById(R.id.ivRestoreTop).performClick();
        assertEquals(10, current().getBandData().length);
        assertEquals(pop1k, current().getBandData()[5].getGain(), 0.1f);
    }

    @Test
    public void draggingTheSplineRaisesEveryBand() {
        EqualizerActivity activity = start(EqualizerActivity.INITIAL_TYPE_SPLINE);
        NeBandParameter[] before = current().getBandData();
        View spline = ((ViewGroup) activity.findViewById(R.id.lnSplineViewHolder)).getChildAt(0);

        float x = spline.getWidth() / 2f;
        // Presses at the horizontal centre, 80% of the way down, then moves up 10 px; the test
        // expects every band raised by the same amount as band 0 with frequencies unchanged.
        float y = spline.getHeight() * 0.8f;
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - 10, 0));
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - 10, 0));

        NeBandParameter[] after = current().getBandData();
        assertEquals(before.length, after.length);
        float raised = after[0].getGain() - before[0].getGain();
        assertTrue(raised > 0);
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i].getFrequency(), after[i].getFrequency(), 0);
            assertEquals(before[i].getGain() + raised, after[i].getGain(), 1e-3);
        }
    }

    @Test
    public void draggingA15BandSplineKnotUpKeepsItsFrequency() {
        EqualizerActivity activity = start(EqualizerActivity.INITIAL_TYPE_GRAPHIC);
        // Switches to 15 bands first and then to the spline view, where band index 2 is 63 Hz.
        activity.findViewById(R.id.ivBandTypeTop).performClick();
        activity.findViewById(R.id.ivSpline).performClick();
        idle();
        assertEquals(63f, current().getBandData()[2].getFrequency(), 0);
        float gain = current().getBandData()[2].getGain();
        View spline = ((ViewGroup) activity.findViewById(R.id.lnSplineViewHolder)).getChildAt(0);

        // Where SplineView places the 63 Hz knot: base-5 log x for 15 bands, 0 dB at mid height.
        int margin = Constant.SPLINE__MARGIN;
        int graphHeight = spline.getHeight() - Constant.SPLINE__TEXT_SPACE_HEIGHT;
        float oneDb = ((graphHeight - Constant.SPLINE__KNOT_RADIUS_NORMAL) / 2) / Constant.FREQLINES_HALF_COUNT;
        float x = margin + (float) ((Math.log(63) / Math.log(5) - 2) / 4.02) * (spline.getWidth() - 2 * margin);
        // Pixel y for the current gain: 0 dB sits at half the graph height, and each dB is oneDb
        // pixels higher.
        float y = graphHeight / 2 - oneDb * gain;
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving up by oneDb pixels is one dB; the knot is expected to keep 63 Hz within 1 Hz and
        // gain exactly one more dB within 0.1.
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - oneDb, 0));
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - oneDb, 0));
        idle();

        NeBandParameter after = current().getBandData()[2];
        assertEquals(15, current().getBandData().length);
        assertEquals(63f, after.getFrequency(), 1f);
        assertEquals(gain + 1, after.getGain(), 0.1f);
    }

    @Test
    @Config(qualifiers = "w900dp-h1600dp")
    public void tappingTheFlatSplineBetweenTwoKnotsAddsABandAtTheTappedFrequency() {
        // Stores the 10-band default preset as current, so the spline is drawn from that curve
        // before the activity starts.
        PresetManager.sharedManager(mApp).storeCurrentPreset(new Preset(new Default(mApp).getEqualizerSettings10(), "Preset0", true));
        EqualizerActivity activity = start(EqualizerActivity.INITIAL_TYPE_SPLINE);
        View spline = ((ViewGroup) activity.findViewById(R.id.lnSplineViewHolder)).getChildAt(0);

        // 1414 Hz lies halfway between the 1k and 2k lines of the 10-band graph, on the flat curve at mid height.
        int margin = Constant.SPLINE__MARGIN;
        // Worked value: log2(1414) ≈ 10.47, minus 5 gives 5.47, divided by 9 gives ≈ 0.608 of the
        // width between the margins.
        float x = margin + (float) ((Math.log(1414) / Math.log(2) - 5) / 9) * (spline.getWidth() - 2 * margin);
        float y = (spline.getHeight() - Constant.SPLINE__TEXT_SPACE_HEIGHT) / 2;
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock 10 ms between press and release, with no move in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        spline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        NeBandParameter[] bands = current().getBandData();
        // The tap is expected to add one band, giving 11, with the new band at index 6 near 1414
        // Hz (within 15 Hz).
        assertEquals(11, bands.length);
        assertEquals(1414f, bands[6].getFrequency(), 15f);
    }

    @Test
    public void customPresetIsSavedRenamedAndDeleted() {
        EqualizerActivity activity = start(EqualizerActivity.INITIAL_TYPE_PRESET);
        // Choosing the Rock row makes it the current preset, whose uuid is "Preset3".
        row(activity, "Rock").performClick();
        assertEquals("Preset3", PresetManager.sharedManager(mApp).getCurrentPreset().getUuid());

        activity.findViewById(R.id.ivGraph).performClick();
        idle();
        activity.findViewById(R.id.ivSaveTop).performClick();
        idle();
        // Saving under the name "Mine" is expected to create one custom preset with a new uuid and
        // the current band gains.
        answer(R.id.buttonSave, "Mine");
        List<Preset> custom = PresetManager.sharedManager(mApp).getCustomPresets();
        assertEquals(1, custom.size());
        assertEquals("Mine", custom.get(0).getEqSettings().getEqualizerName());
        assertNotEquals("Preset3", custom.get(0).getUuid());
        assertEquals(current().getBandData()[0].getGain(), custom.get(0).getEqSettings().getBandData()[0].getGain(), 0);

        activity.findViewById(R.id.ivPreset).performClick();
        idle();
        // A long press on the row opens a menu dialog; its edit item opens the name input for
        // renaming.
        row(activity, "Mine").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlEdit).performClick();
        idle();
        answer(R.id.buttonSave, "Yours");
        assertEquals("Yours", PresetManager.sharedManager(mApp).getCustomPresets().get(0).getEqSettings().getEqualizerName());

        row(activity, "Yours").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        idle();
        // Confirms the deletion; the confirm dialog has no text field, so null skips typing.
        answer(R.id.buttonAction, null);
        assertEquals(0, PresetManager.sharedManager(mApp).getCustomPresets().size());
        assertTrue(activity.isFinishing());
        // After deleting, the test expects the activity to finish and relaunch EqualizerActivity.
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private EqualizerActivity start(int type) {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class,
                new Intent(mApp, EqualizerActivity.class).putExtra(EqualizerActivity.PARAM_INITIAL_TYPE, type)).setup().get();
        idle();
        return activity;
    }

    private NeEqualizerSettings current() {
        return PresetManager.sharedManager(mApp).getCurrentPreset().getEqSettings();
    }

    /** A press at (x, y) that the finger then lifts at the same place. */
    private static void drag(View view, float x, float y) {
        // Press, move and release all at the same point, then idle so the resulting preset update
        // is applied.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The preset list row showing the name. */
    private static View row(EqualizerActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rclDefaultList);
        // Only rows the RecyclerView has laid out are searched; a name matching no laid-out row
        // ends in AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tvName);
            // Rows without a tvName view are skipped; the returned view is the row's clickable
            // rlPresetItem.
            if (title != null && name.contentEquals(title.getText())) {
                return row.findViewById(R.id.rlPresetItem);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types the text, if any, into the open input dialog and presses the button. */
    private static void answer(int button, String text) {
        // Relies on the input dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editTextInput)).setText(text);
        }
        dialog.findViewById(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
