// Stands in for the native libraries usb and neusb on the test host: gives Java bodies to the natives
// of NeUsbLibJNI that the app calls. The USB DAC is a plain stereo device on the connection it is
// opened with: PCM formats of 16, 24 and 32 bits from 44.1 to 384 kHz, a volume, and a track that takes
// every buffer written to it and keeps what it took, for the test to read as a DAC's input.
package jp.co.zenratix.hoststubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.usbaudio.gen.NeUsbAudioFormat;
import jp.co.zenratix.usbaudio.gen.NeUsbChannelConfig;
import jp.co.zenratix.usbaudio.gen.NeUsbLibJNI;
import jp.co.zenratix.usbaudio.gen.UsbAudioDevice;
import jp.co.zenratix.usbaudio.gen.UsbAudioFormat;
import jp.co.zenratix.usbaudio.gen.UsbAudioFormatList;
import jp.co.zenratix.usbaudio.gen.UsbAudioTrack;

/**
 * Every device handle offers the same 24 PCM formats, eight rates by three depths, each under its
 * own handle that lives until the device is deleted, and a format list handle holds only copies of
 * those handle numbers. Only the last track opened can be read back through lastTrackBytes, and
 * write pacing counts wall-clock time from that track's first write.
 */
@Implements(value = NeUsbLibJNI.class, isInAndroidSdk = false)
public class ShadowNeUsbLibJNI {
    private static final int[] RATES = {44100, 48000, 88200, 96000, 176400, 192000, 352800, 384000};
    private static final int[][] BITS_AND_SUB_SLOT = {{16, 2}, {24, 3}, {32, 4}};

    static final class Device {
        String name;
        int fd;
        float volume = 1f;
        final List<Long> formats = new ArrayList<>();
    }

    static final class Format {
        int samplingRate;
        int bitResolution;
        int subSlotSize;
        int channels = 2;
        int channelConfig = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_LEFT.swigValue()
                | NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_RIGHT.swigValue();
        int interfaceNumber = 1;
    }

    static final class Track {
        Format format;
        int frames;
        boolean playing;
        long start;
        long total;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
    }

    private static volatile Track sLastTrack;

    /** The bytes written to the last track opened, in order. */
    public static byte[] lastTrackBytes() {
        Track t = sLastTrack;
        if (t == null) {
            return new byte[0];
        }
        synchronized (t.written) {
            return t.written.toByteArray();
        }
    }

    private static Format format(long ptr) {
        return Handles.get(ptr);
    }

    @Implementation
    protected static long new_UsbAudioDevice(String deviceName, int fd) {
        Device d = new Device();
        d.name = deviceName;
        d.fd = fd;
        for (int rate : RATES) {
            for (int[] bits : BITS_AND_SUB_SLOT) {
                Format f = new Format();
                f.samplingRate = rate;
                f.bitResolution = bits[0];
                f.subSlotSize = bits[1];
                d.formats.add(Handles.put(f));
            }
        }
        return Handles.put(d);
    }

    @Implementation
    protected static void delete_UsbAudioDevice(long ptr) {
        Device d = Handles.get(ptr);
        if (d != null) {
            for (long f : d.formats) {
                Handles.remove(f);
            }
        }
        Handles.remove(ptr);
    }

    @Implementation
    protected static long UsbAudioDevice_getSupportedAudioFormatList(long ptr, UsbAudioDevice self) {
        return Handles.put(new ArrayList<>(Handles.<Device>get(ptr).formats));
    }

    /** Frames per transfer: a tenth of a second. */
    @Implementation
    protected static int UsbAudioDevice_getMaxPrepareBufferSize(long ptr, UsbAudioDevice self, long formatPtr, UsbAudioFormat format) {
        return format(formatPtr).samplingRate / 10;
    }

    @Implementation
    protected static float UsbAudioDevice_getVolume(long ptr, UsbAudioDevice self) {
        return Handles.<Device>get(ptr).volume;
    }

    @Implementation
    protected static void UsbAudioDevice_setVolume(long ptr, UsbAudioDevice self, float volume) {
        Handles.<Device>get(ptr).volume = volume;
    }

    @Implementation
    protected static boolean UsbAudioDevice_hasVolumeControlFeature(long ptr, UsbAudioDevice self) {
        return true;
    }

    // The list holds the device's formats, which stay valid after the list is deleted.

    @Implementation
    protected static long UsbAudioFormatList_size(long ptr, UsbAudioFormatList self) {
        return Handles.<List<Long>>get(ptr).size();
    }

    @Implementation
    protected static long UsbAudioFormatList_get(long ptr, UsbAudioFormatList self, int index) {
        return Handles.<List<Long>>get(ptr).get(index);
    }

    @Implementation
    protected static void delete_UsbAudioFormatList(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static int UsbAudioFormat_getSamplingRate(long ptr, UsbAudioFormat self) {
        return format(ptr).samplingRate;
    }

    @Implementation
    protected static int UsbAudioFormat_getBitResolution(long ptr, UsbAudioFormat self) {
        return format(ptr).bitResolution;
    }

    @Implementation
    protected static int UsbAudioFormat_getEncodingType(long ptr, UsbAudioFormat self) {
        return NeUsbAudioFormat.NEUSB_AUDIO_FORMAT_PCM.swigValue();
    }

    @Implementation
    protected static int UsbAudioFormat_getSubSlotSize(long ptr, UsbAudioFormat self) {
        return format(ptr).subSlotSize;
    }

    @Implementation
    protected static int UsbAudioFormat_getChannels(long ptr, UsbAudioFormat self) {
        return format(ptr).channels;
    }

    @Implementation
    protected static int UsbAudioFormat_getChannelConfig(long ptr, UsbAudioFormat self) {
        return format(ptr).channelConfig;
    }

    @Implementation
    protected static int UsbAudioFormat_getInterfaceNumber(long ptr, UsbAudioFormat self) {
        return format(ptr).interfaceNumber;
    }

    /** framesCount 0 takes the device's transfer size. */
    @Implementation
    protected static long new_UsbAudioTrack__SWIG_1(long devicePtr, UsbAudioDevice device, long formatPtr, UsbAudioFormat format, int framesCount,
            boolean doStart) {
        Track t = new Track();
        t.format = format(formatPtr);
        t.frames = framesCount > 0 ? framesCount : t.format.samplingRate / 10;
        sLastTrack = t;
        return Handles.put(t);
    }

    @Implementation
    protected static void delete_UsbAudioTrack(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static void UsbAudioTrack_start(long ptr, UsbAudioTrack self) {
        Handles.<Track>get(ptr).playing = true;
    }

    /** Bytes per transfer. */
    @Implementation
    protected static int UsbAudioTrack_getAudioBufferSize(long ptr, UsbAudioTrack self) {
        Track t = Handles.get(ptr);
        return t.frames * t.format.channels * t.format.subSlotSize;
    }

    @Implementation
    protected static int UsbAudioTrack_writeBuffer__SWIG_0(long ptr, UsbAudioTrack self, ByteBuffer buffer, int offset, int size, boolean blocking) {
        Track t = Handles.get(ptr);
        ByteBuffer b = buffer.duplicate();
        b.clear();
        b.position(offset);
        byte[] data = new byte[size];
        b.get(data);
        synchronized (t.written) {
            t.written.write(data, 0, size);
        }
        // A DAC plays at its sampling rate: a write waits while more than one transfer is queued ahead.
        long bytesPerSecond = (long) t.format.samplingRate * t.format.channels * t.format.subSlotSize;
        if (t.start == 0) {
            t.start = System.nanoTime();
        }
        t.total += size;
        long aheadMs = t.total * 1000 / bytesPerSecond - (System.nanoTime() - t.start) / 1_000_000
                - t.frames * 1000L / t.format.samplingRate;
        if (aheadMs > 0) {
            try {
                Thread.sleep(aheadMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
