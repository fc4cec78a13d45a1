/*
 * Plays generated WAV and DSF files through MusicService3, driven from MediaBrowserHelper. It
 * checks the samples the service hands to Robolectric's AudioTrack or to the USB DAC shadow.
 * mListener copies each AudioTrack write into mOutput and then blocks until the test releases a
 * permit on mDevice or sets mFree, so each test decides how far playback gets. The left channel of
 * the first WAV encodes the frame index, and heard() turns it back into the source position of
 * each output frame, which makes skips, seeks and track changes visible. Settings return to
 * defaults before and after each test, and await() polls by idling the main looper.
 */
package jp.co.zenratix.neplayer.music;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import jp.co.zenratix.hoststubs.ShadowNeUsbLibJNI;
import jp.co.zenratix.neplayer.EqualizerActivity;
import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.SettingsActivity;
import jp.co.zenratix.neplayer.SettingsDACConnectingActivity;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final int RATE = 44100;
    /** One AudioTrack write: 1024 stereo float frames. */
    private static final int WRITE_BYTES = 8192;

    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    /** The device takes one write per permit, so the test sets the pace of playback. */
    private final Semaphore mDevice = new Semaphore(0);
    /**
     * Lets writes pass without permits; tearDown sets it so that no writer stays blocked.
     */
    private volatile boolean mFree;
    /** Rate and first output frame of each write. */
    private final List<Integer> mRates = new CopyOnWriteArrayList<>();
    private final List<Integer> mStarts = new CopyOnWriteArrayList<>();
    /**
     * Records the start frame before appending, so mStarts at index i is the output frame where
     * write i begins; each output frame takes 8 bytes, two 4-byte floats.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mListener = (track, data, format) -> {
        synchronized (mOutput) {
            mStarts.add(mOutput.size() / 8);
            mRates.add(format.getSampleRate());
            mOutput.write(data, 0, data.length);
        }
        try {
            // Polls in 10 ms steps so that setting mFree later is noticed even when no permit
            // comes.
            while (!mFree && !mDevice.tryAcquire(10, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };
    private Application mApp;
    private MediaBrowserHelper mHelper;

    @Before
    public void setUp() {
        // Resets the settings on the Robolectric application before Host.prepare, so the app
        // starts with them.
        defaultSettings(RuntimeEnvironment.getApplication());
        mApp = Host.prepare();
        ShadowAudioTrack.setMinBufferSize(WRITE_BYTES);
        ShadowAudioTrack.addAudioDataListener(mListener);
        // Connects to the service; the idle below lets the connection callbacks run.
        mHelper = new MediaBrowserHelper(mApp, MusicService3.class);
        mHelper.onStart();
        idle();
    }

    @After
    public void tearDown() {
        // Unblocks any writer first so that stopping the service cannot hang in the listener.
        mFree = true;
        mHelper.stop();
        // Stores the defaults again so the next test does not inherit changed settings.
        defaultSettings(mApp);
        idle();
        ShadowAudioTrack.removeAudioDataListener(mListener);
        Host.release();
    }

    private static void defaultSettings(Context context) {
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(context);
        prefs.setFadeMode(false);
        prefs.setEqualizerEnabled(false);
        prefs.setUpSamplingMode(false);
        prefs.setDACMaxSamplingrate(384000);
        prefs.setMediaPlayerMode(false);
        prefs.setUSBDriverMode(false);
        prefs.setDSDOverPCMMode(false);
        prefs.setPlayMode(0);
        prefs.setCurrentPreset("");
    }

    @Test
    public void playPauseSeekAndCompletionThroughTheService() throws Exception {
        Music first = music(1, "first.wav", RATE, RATE);
        // One second of the first track, then a quarter second of a second track whose frames all
        // read as -1.
        Music second = music(2, "second.wav", RATE, RATE / 4);
        Intent[] completed = receive(MusicService3.ACTION_PLAY_COMPLETED);

        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first, second), first));
        mHelper.playFromMusic(first);
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING);

        // The first write is recorded and then blocks; ten permits let ten more through and the
        // eleventh blocks, so the output holds 11 × 1024 = 11264 frames.
        mDevice.release(10);
        await(() -> mDevice.availablePermits() == 0 && outputFrames() >= 11 * 1024);
        mHelper.pause();
        await(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        long paused = mHelper.getCurrentPosition();
        // 11264 frames at 44.1 kHz is 255 ms by integer division, the largest position allowed.
        assertTrue("position " + paused, paused > 0 && paused <= 11 * 1024 * 1000 / RATE);
        int heard = outputFrames();
        // No frame may arrive while paused.
        Thread.sleep(200);
        assertEquals(heard, outputFrames());
        // Playback began at frame 0 and ran without gaps up to the pause.
        assertEquals(0, heard()[0]);
        assertEquals(heard - 1, heard()[heard - 1]);

        // Seeks to 600 ms, so the first frame after resuming must be 600 × 44100 / 1000 = 26460.
        mHelper.getTransportControls().seekTo(600);
        await(() -> mHelper.getCurrentPosition() == 600);
        mHelper.play();
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING && outputFrames() > heard);
        assertEquals(600 * RATE / 1000, heard()[heard]);

        // From here on, writes no longer wait for permits.
        mFree = true;
        await(() -> completed[0] != null);
        // Once the last track completes, the state is paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        int[] frames = heard();
        int next = heard;
        // Finds the first frame of the second track, the first -1.
        while (frames[next] != -1) {
            next++;
        }
        // The first track played up to its last frame, 44099, before the second began.
        assertEquals(RATE - 1, frames[next - 1]);
        // The second track gave more than 11025 - 1024 = 10001 frames.
        assertTrue(frames.length - next > RATE / 4 - 1024);
    }

    @Test
    public void nextTrackInAnotherRateGetsANewOutput() throws Exception {
        Music first = music(1, "first.wav", RATE, RATE / 4);
        // A quarter second at 48 kHz.
        Music second = music(2, "second.wav", 48000, 12000);
        Intent[] completed = receive(MusicService3.ACTION_PLAY_COMPLETED);

        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first, second), first));
        mHelper.playFromMusic(first);
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        mFree = true;
        await(() -> completed[0] != null);

        // The distinct rates in order of first use show that the output was rebuilt at 48 kHz for
        // the second track.
        assertEquals(Arrays.asList(RATE, 48000), new ArrayList<>(new LinkedHashSet<>(mRates)));
        int[] frames = heard();
        int next = 0;
        while (frames[next] != -1) {
            next++;
        }
        // The first track got past frame 11025 - 1024 = 10001.
        assertTrue(frames[next - 1] > RATE / 4 - 1024);
        // More than 12000 - 1024 = 10976 frames of the second track.
        assertTrue(frames.length - next > 12000 - 1024);
    }

    @Test
    public void repeatOnePlaysTheTrackAgain() throws Exception {
        // Tracks of 4410 frames, a tenth of a second each.
        Music first = music(1, "first.wav", RATE, RATE / 10);
        Music second = music(2, "second.wav", RATE, RATE / 10);
        mFree = true;

        mHelper.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first, second), first));
        mHelper.playFromMusic(first);
        // Half a second is five passes through the first track.
        await(() -> outputFrames() > RATE / 2);

        // Repeat-one is expected to be stored as play mode 2.
        assertEquals(2, AppPreferenceManager.sharedManager(mApp).getPlayMode());
        int[] frames = heard();
        for (int n = 0; n < RATE / 2; n++) {
            // Each frame equals its index modulo 4410, so the track restarted at 0 each time and
            // the second track never played.
            assertEquals(n % (RATE / 10), frames[n]);
        }

        // Turning up-sampling on restarts the output; the track still loops at the new rate.
        Intent[] completed = receive(MusicService3.ACTION_PLAY_COMPLETED);
        Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.imageButtonUpSampling).performClick();
        // Waits until the latest write runs at 192 kHz.
        await(() -> mRates.get(mRates.size() - 1) == 192000);
        // switched is the output frame where the first 192 kHz write starts.
        int switched = mStarts.get(mRates.indexOf(192000));
        // A full second at the new rate passes without a completion broadcast.
        await(() -> outputFrames() > switched + 192000);
        assertEquals(null, completed[0]);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void playingAnotherTrackOfTheQueueSwitchesToIt() throws Exception {
        Music first = music(1, "first.wav", RATE, RATE);
        Music second = music(2, "second.wav", RATE, RATE);
        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first, second), first));
        mHelper.playFromMusic(first);
        // Makes sure the first track is already producing output before the switch.
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING && outputFrames() > 0);

        mHelper.playFromMusic(second);
        mDevice.release(10);
        // Eleven writes after the switch, paced as in the first test.
        await(() -> mDevice.availablePermits() == 0 && outputFrames() >= 11 * 1024);
        int[] frames = heard();
        // The newest frame reads -1, the second track's constant left value.
        assertEquals(-1, frames[frames.length - 1]);
        assertEquals("second.wav", mHelper.getMediaController().getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void unreadableFileReportsThePlayError() throws Exception {
        Music broken = music(1, "broken.wav", RATE, RATE / 10);
        // Overwrites the WAV with text so the file cannot be parsed.
        try (FileOutputStream out = new FileOutputStream(broken.getUrl())) {
            out.write("not a wave file".getBytes());
        }
        Intent[] error = receive(MusicService3.ACTION_PLAY_ERROR);

        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(broken), broken));
        mHelper.playFromMusic(broken);
        await(() -> error[0] != null);

        // The failure shows as the broadcast error code, a toast and a paused state, with nothing
        // written to the AudioTrack.
        assertEquals(MusicService3.ERROR_PLAY_FAILED, error[0].getIntExtra(MusicService3.EXTRAS_ERROR_CODE, 0));
        assertEquals(mApp.getString(R.string.IDS_LBL_MUSICPLAY_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(0, outputFrames());
    }

    @Test
    public void playbackSettingsReachThePlayingTrack() throws Exception {
        Music first = music(1, "first.wav", RATE, RATE);
        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first), first));
        mHelper.playFromMusic(first);
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING && mRates.size() > 0);
        // Twenty-one writes of the track before any setting changes.
        mDevice.release(20);
        await(() -> mDevice.availablePermits() == 0 && outputFrames() >= 21 * 1024);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        ImageButton upSampling = settings.findViewById(R.id.imageButtonUpSampling);
        upSampling.performClick();
        // The image level turns to selected at once and the preference is stored.
        assertEquals(SettingsActivity.SelectedImageLevel, upSampling.getDrawable().getLevel());
        assertTrue(AppPreferenceManager.sharedManager(mApp).isUpSamplingMode());
        await(() -> mRates.get(mRates.size() - 1) == 192000);
        int switched = mStarts.get(mRates.indexOf(192000));
        // heard() at switched is the source frame where output resumed at the new rate; at 44.1
        // kHz output and source frames matched one to one, so switched is how far the track had
        // got.
        int resumed = heard()[switched];
        // Resuming may step back by less than 4096 frames but never skip ahead.
        assertTrue("resumed at " + resumed, resumed <= switched && resumed > switched - 4096);

        settings.findViewById(R.id.relativeLayoutMaxOutputDAC).performClick();
        // The activity started by tapping the DAC row.
        Intent next = shadowOf(settings).getNextStartedActivity();
        Robolectric.buildActivity(SettingsDACConnectingActivity.class, next).setup().get()
                .findViewById(R.id.imageButton96kHz).performClick();
        assertEquals(96000, AppPreferenceManager.sharedManager(mApp).getDACMaxSamplingrate());
        // With up-sampling still on, a 96 kHz DAC limit brings the output down to 96 kHz.
        await(() -> mRates.get(mRates.size() - 1) == 96000);
        // Pausing and resuming makes the settings screen show the new DAC limit.
        controller.pause().resume();
        assertEquals(mApp.getString(R.string.IDS_DAC_OUTPUT_VALUE_4),
                ((TextView) settings.findViewById(R.id.textViewMaxOutputDAC)).getText().toString());

        upSampling.performClick();
        assertEquals(SettingsActivity.UnSelectedImageLevel, upSampling.getDrawable().getLevel());
        // Turning up-sampling off returns the output to the file's 44.1 kHz.
        await(() -> mRates.get(mRates.size() - 1) == RATE);
    }

    @Test
    public void equalizerScreenBoostsItsBandInThePlayingTrackAndANextTrackOfAnotherRate() throws Exception {
        // Two seconds of a 1 kHz sine at 96 kHz with amplitude 3277, a tenth of full scale, then
        // one second of the same sine at 44.1 kHz.
        Music first = music(1, "first.wav", 96000, 2 * 96000, i -> (int) (3277 * Math.sin(2 * Math.PI * 1000 * i / 96000)));
        Music second = music(2, "second.wav", RATE, RATE, i -> (int) (3277 * Math.sin(2 * Math.PI * 1000 * i / RATE)));
        Intent[] completed = receive(MusicService3.ACTION_PLAY_COMPLETED);
        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(first, second), first));
        mHelper.playFromMusic(first);
        await(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        mDevice.release(20);
        await(() -> mDevice.availablePermits() == 0);
        // Peak of the last 4096 output frames before the equalizer is touched.
        double plain = leftPeak(4096);

        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class, new Intent(mApp, EqualizerActivity.class)
                .putExtra(EqualizerActivity.PARAM_INITIAL_TYPE, EqualizerActivity.INITIAL_TYPE_GRAPHIC)).setup().get();
        idle();
        // The switch tap, the knob touch and the slider touch together are expected to leave the
        // equalizer on with the 1 kHz band raised.
        eq.findViewById(R.id.imageButtonSwitch).performClick();
        View knob = eq.findViewById(R.id.knbGain);
        // Touches the top centre of the gain knob.
        touch(knob, knob.getWidth() / 2f, 0);
        // Touches near the top of the 1 kHz band's slider.
        touch(eq.findViewById(R.id.freq1k).findViewById(R.id.skLevel), 1, 0);
        idle();
        // Forty more writes, so the last 4096 frames come after the change.
        mDevice.release(40);
        await(() -> mDevice.availablePermits() == 0);
        assertTrue(AppPreferenceManager.sharedManager(mApp).isEqualizerEnabled());
        // 10^(12/20) is about 3.98: the band is expected to be raised 12 dB, within 0.4.
        assertEquals(Math.pow(10, 12 / 20.0), leftPeak(4096) / plain, 0.4);

        mFree = true;
        await(() -> completed[0] != null);
        assertEquals(Arrays.asList(96000, RATE), new ArrayList<>(new LinkedHashSet<>(mRates)));
        // The last frames now come from the 44.1 kHz track, and the boost holds there too.
        assertEquals(Math.pow(10, 12 / 20.0), leftPeak(4096) / plain, 0.4);
    }

    @Test
    public void usbDriverWithDoPSendsTheDsfToTheDacAsDoPFrames() throws Exception {
        File dsf = new File(mApp.getCacheDir(), "a.dsf");
        // 176400 bytes per channel is 1411200 one-bit samples, half a second at 2.8224 MHz.
        writeDsf(dsf, 176400);
        Music music = new Music();
        music.setID(1);
        music.setUrl(dsf.getAbsolutePath());
        music.setSamplingrate(2822400);
        music.setBit(1);
        openUsbDac(true);

        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(music), music));
        mHelper.playFromMusic(music);
        // 4096 frames of 8 bytes at the DAC.
        await(() -> ShadowNeUsbLibJNI.lastTrackBytes().length >= 4096 * 8);

        ByteBuffer out = ByteBuffer.wrap(ShadowNeUsbLibJNI.lastTrackBytes()).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < 4096; frame++) {
            for (int c = 0; c < 2; c++) {
                int sample = out.getInt((frame * 2 + c) * 4);
                // Each 32-bit sample has in its top byte a marker, 0x05 or 0xFA alternating by
                // frame, followed by its channel's DSD bytes 2 × frame and 2 × frame + 1.
                assertEquals(frame % 2 == 0 ? 0x05 : 0xFA, sample >>> 24);
                assertEquals(dsd(c, 2 * frame) & 0xFF, sample >> 16 & 0xFF);
                assertEquals(dsd(c, 2 * frame + 1) & 0xFF, sample >> 8 & 0xFF);
            }
        }
        // Nothing went to the AudioTrack.
        assertEquals(0, mRates.size());
    }

    @Test
    public void usbDacTakesThePcmAndItsOutputReachesTheSpectrumAsFloat() throws Exception {
        Music sine = music(1, "sine.wav", RATE, RATE, i -> (int) (3277 * Math.sin(2 * Math.PI * 1000 * i / RATE)));
        int[] spectrum = new int[2];
        ((NePlayerApplication) mApp).getSpectrumAnalyzer().addAnalyzeDataListener(new BackgroundSpectrumAnalyzer2.OnAnalyzeDataListener() {
            @Override
            public void inputAnalyze(float[] data, int samplingrate) {
            }

            @Override
            public void outputAnalyze(float[] data, int samplingrate) {
                // Index of the largest bin from 1 up to half the length, skipping bin 0.
                int top = 1;
                for (int k = 1; k < data.length / 2; k++) {
                    top = data[k] > data[top] ? k : top;
                }
                spectrum[0] = samplingrate;
                spectrum[1] = top;
            }
        });
        openUsbDac(false);

        mHelper.setPlaylist(new PlayContentEx(Arrays.asList(sine), sine));
        mHelper.playFromMusic(sine);
        // Waits for 4096 frames at the DAC and an output analysis at 44.1 kHz.
        await(() -> ShadowNeUsbLibJNI.lastTrackBytes().length >= 4096 * 8 && spectrum[0] == RATE);

        ByteBuffer out = ByteBuffer.wrap(ShadowNeUsbLibJNI.lastTrackBytes()).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < 4096; frame++) {
            // The left sample of each 8-byte frame is the 16-bit sine value shifted into the top
            // half of a 32-bit int.
            assertEquals((int) (3277 * Math.sin(2 * Math.PI * 1000 * frame / RATE)) << 16, out.getInt(frame * 8));
        }
        // 1000 × 2048 / 44100 gives bin 46 by integer division.
        assertEquals(1000 * 2048 / RATE, spectrum[1]);
        assertEquals(0, mRates.size());
    }

    /** The user turns the USB driver (and DSD over PCM) on in the settings and lets the app use the attached DAC. */
    private void openUsbDac(boolean dop) {
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        // One configuration with one audio-class interface.
        config.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, "audio", UsbConstants.USB_CLASS_AUDIO, 2, 0)});
        UsbDevice dac = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x0001, 0, 0, 0, "m", "DAC", "1.0",
                new UsbConfiguration[] {config}, null, true, false, false, false, false).build(new IUsbSerialReader.Default());
        // Attaches the device with permission already granted.
        shadowOf(mApp.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dac, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imageButtonUSBDriver).performClick();
        idle();
        // Accepts the dialog that the USB driver switch opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        if (dop) {
            settings.findViewById(R.id.imageButtonDSDOverPCM).performClick();
        }
        idle();
        // Sends the permission broadcast with the device and a granted result.
        mApp.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, dac).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Two seconds of looper time for the provider to open the device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(RadiusUsbAudioProvider.getInstance().isOpened());
    }

    /** DSD64 stereo, most significant bit first, one block per channel. */
    private static void writeDsf(File file, int bytes) throws Exception {
        // The header is 28 + 52 + 12 = 92 bytes, followed by both channels' data.
        ByteBuffer b = ByteBuffer.allocate(92 + bytes * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("DSD ".getBytes()).putLong(28).putLong(92 + bytes * 2).putLong(0);
        // The block size equals the whole channel, so all left bytes come before all right bytes;
        // the sample count is the byte count times 8 bits.
        b.put("fmt ".getBytes()).putLong(52).putInt(1).putInt(0).putInt(2).putInt(2).putInt(2822400).putInt(8)
                .putLong(bytes * 8L).putInt(bytes).putInt(0);
        b.put("data".getBytes()).putLong(12 + bytes * 2);
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < bytes; i++) {
                b.put(dsd(c, i));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    private static byte dsd(int channel, int i) {
        // Left byte i is i and right byte i is 3i + 1, both cut to 8 bits, so channel and position
        // can be told apart.
        return (byte) (channel == 0 ? i : i * 3 + 1);
    }

    private Intent[] receive(String action) {
        Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the latest intent; received[0] stays null until the broadcast arrives.
                received[0] = intent;
            }
        }, new IntentFilter(action));
        return received;
    }

    /** Left channel: the frame index minus 22050 for the first track, -22051 for the others. */
    private Music music(long id, String name, int rate, int frames) throws Exception {
        // -22051 is one below the first track's smallest value, -22050, so heard() maps it to -1.
        return music(id, name, rate, frames, id == 1 ? i -> i - 22050 : i -> -22051);
    }

    /** A stereo 16-bit WAV whose left channel holds left(frame index) and right channel 0. */
    private Music music(long id, String name, int rate, int frames, IntUnaryOperator left) throws Exception {
        File file = new File(mApp.getCacheDir(), name);
        writeWav(file, rate, frames, left);
        Music music = new Music();
        music.setID(id);
        music.setUrl(file.getAbsolutePath());
        music.setTitle(name);
        music.setSamplingrate(rate);
        music.setBit(16);
        // Duration in ms: 44100 frames at 44100 Hz gives 1000.
        music.setTime(frames * 1000L / rate);
        return music;
    }

    private static void writeWav(File file, int rate, int frames, IntUnaryOperator left) throws Exception {
        // A 44-byte header plus 4 bytes per frame.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        // PCM format 1, two channels, byte rate of rate × 4, block align 4, 16 bits.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4)
                .putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // The cast to short keeps the low 16 bits of the value.
            b.putShort((short) left.applyAsInt(i)).putShort((short) 0);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /** The largest left-channel sample of the last frames written. */
    private double leftPeak(int frames) {
        byte[] bytes;
        synchronized (mOutput) {
            bytes = mOutput.toByteArray();
        }
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        double peak = 0;
        // Frames are 8 bytes with the left float first; n covers the requested number of frames
        // counting back from the end.
        for (int n = bytes.length / 8 - frames; n < bytes.length / 8; n++) {
            peak = Math.max(peak, Math.abs(b.getFloat(n * 8)));
        }
        return peak;
    }

    /** A finger put down at (x, y) on the view and lifted there. */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int outputFrames() {
        synchronized (mOutput) {
            // 8 bytes per output frame.
            return mOutput.size() / 8;
        }
    }

    /** Per output frame, the frame index its left channel carries (-1 for the other tracks). */
    private int[] heard() {
        byte[] bytes;
        synchronized (mOutput) {
            bytes = mOutput.toByteArray();
        }
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int[] frames = new int[bytes.length / 8];
        for (int n = 0; n < frames.length; n++) {
            // Undoes music(): the left value i - 22050 arrives as a float scaled down by 32768, so
            // multiplying back and adding 22050 gives i, while the other tracks' -22051 gives -1.
            frames[n] = Math.round(b.getFloat(n * 8) * 32768) + 22050;
        }
        return frames;
    }

    private int state() {
        PlaybackStateCompat state = mHelper.getMediaController().getPlaybackState();
        // STATE_NONE until the controller has a playback state.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private static void idle() {
        // Runs what is due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, followed by a last
        // check that fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
