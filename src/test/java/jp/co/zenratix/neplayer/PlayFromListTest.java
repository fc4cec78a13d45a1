/*
 * Checks that tapping a track in the library starts PlayActivity, that the player's audio actually
 * reaches output, and that the library's now-playing bar then shows the track. mDevice is
 * registered as a ShadowAudioTrack data listener. It records the first write and keeps the writing
 * thread parked until release() clears mHold, so playback stays in progress while the test checks
 * the play/pause button. await() polls a condition for up to about 5 s, and settle() pumps the
 * main looper for a fixed time.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps every library row laid out for find().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PlayFromListTest {
    /** The audio device takes the first write and holds it, so the track stays playing while the test looks. */
    private volatile boolean mHold = true;
    /**
     * Written on the audio thread and read on the test thread, so it is volatile, like mHold.
     */
    private volatile boolean mHeard;
    /**
     * Runs on the thread writing audio. After the first write it parks in 1 ms steps until mHold
     * turns false.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mDevice = (track, data, format) -> {
        mHeard = true;
        while (mHold) {
            LockSupport.parkNanos(1000000);
        }
    };

    @After
    public void release() {
        // Cleared first, so a writer parked in mDevice can return before the listener is removed
        // and the service destroyed.
        mHold = false;
        ShadowAudioTrack.removeAudioDataListener(mDevice);
        Host.release();
    }

    /**
     * Runs up to 500 rounds of idle plus a 10 ms sleep, about 5 s, and stops as soon as the
     * condition holds. The final assert fails the test if it never does.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Climbs from the matching text to the list's direct child, then clicks it through the list's
     * item click with its own position and id.
     */
    private static void tapRow(AdapterView<?> list, String text) throws InterruptedException {
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    @Test
    public void tappedTrackPlaysInThePlayerAndInTheNowPlayingBar() throws Exception {
        Host.prepare();
        File blue = new File(NeMediaScanServiceTest.musicDir(), "Blue");
        NeMediaScanServiceTest.writeWav(blue, "01.wav", 44100, 16, "Morning", "Kei", "Blue Sky", "Jazz", "1");
        NeMediaScanServiceTest.scan(blue.getPath());
        // The listener is added only after setup and scanning, so the first audio write it sees
        // comes from the tap below.
        ShadowAudioTrack.addAudioDataListener(mDevice);

        ActivityController<SongSelectActivity> main = Robolectric.buildActivity(SongSelectActivity.class).setup();
        settle();
        ((ViewGroup) main.get().findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        settle();
        tapRow(main.get().findViewById(android.R.id.list), "Tracks");
        tapRow(main.get().findViewById(android.R.id.list), "Morning");

        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // The library is paused and stopped as it would be when covered, and the player is built
        // from the recorded intent.
        main.pause().stop();
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        ImageButton playPause = play.get().findViewById(R.id.imageButtonPlayPause);
        // Playing shows the stop drawable on the play/pause button. Both that and an audio write
        // are required before checking.
        await(() -> mHeard && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.btn_playback_stop);
        assertEquals("Morning", ((TextView) play.get().findViewById(R.id.textViewTitle)).getText().toString());

        play.pause().stop().destroy();
        // Restarting and resuming the library refreshes its now-playing bar from the service that
        // is still playing.
        main.restart().resume();
        settle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.relativeLayoutCurrentMusic).getVisibility());
        assertEquals("Morning", ((TextView) main.get().findViewById(R.id.textViewMusicTitle)).getText().toString());
    }
}
