// Stands in for the native library neaudiolib on the test host: gives Java bodies to the natives of
// NeAudioLibJNI that the app calls, BitConverter (PCM to and from float) and DoPConverter (DSD to DoP).
package jp.co.zenratix.hoststubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.zenratix.audiolib.gen.BitConverter;
import jp.co.zenratix.audiolib.gen.DoPConverter;
import jp.co.zenratix.audiolib.gen.NeAudioLibJNI;

@Implements(value = NeAudioLibJNI.class, isInAndroidSdk = false)
public class ShadowNeAudioLibJNI {

    /** Result bytes kept for getBuffer, as the native converters keep theirs. */
    static class Converter {
        final int channels;
        final int subSlotSize;
        byte[] result = new byte[0];
        int resultLen;

        Converter(int channels, int subSlotSize) {
            this.channels = channels;
            this.subSlotSize = subSlotSize;
        }

        ByteBuffer result(int size) {
            if (result.length < size) {
                result = new byte[size];
            }
            resultLen = size;
            return ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN);
        }

        int copyTo(Object buffer, int offset, int size) {
            int n = Math.max(0, Math.min(size, resultLen));
            ByteBuffer b = ((ByteBuffer) buffer).duplicate();
            b.clear();
            b.position(offset);
            b.put(result, 0, n);
            return n;
        }
    }

    /** DoP state: the marker of the next frame and a DSD frame left over from the last call. */
    static final class DoP extends Converter {
        boolean marker05 = true;
        final byte[] carry;
        boolean hasCarry;

        DoP(int channels, int subSlotSize) {
            super(channels, subSlotSize);
            carry = new byte[channels];
        }
    }

    // BitConverter(channels, subSlotSize): samples fill the top of their sub-slot; 8 bit is unsigned.

    @Implementation
    protected static long new_BitConverter(int channels, int subSlotSize) {
        return Handles.put(new Converter(channels, subSlotSize));
    }

    @Implementation
    protected static void delete_BitConverter(long ptr) {
        Handles.remove(ptr);
    }

    /** size: bytes of input from offset; frames: frames to convert; bits: bit depth of the input. */
    @Implementation
    protected static int BitConverter_processToFloatBuffer(long ptr, BitConverter self, Object buffer, int offset, int size, int frames, int bits) {
        Converter c = Handles.get(ptr);
        int sub = c.subSlotSize;
        int samples = Math.min(frames, size / (sub * c.channels)) * c.channels;
        ByteBuffer in = Pcm.le(buffer);
        ByteBuffer out = c.result(samples * 4);
        int kind = bits == 8 ? Pcm.U8 : Pcm.SIGNED;
        for (int i = 0; i < samples; i++) {
            out.putFloat(i * 4, Pcm.get(in, offset + i * sub, kind, sub));
        }
        return c.resultLen;
    }

    /** size: bytes of float input from offset; frames: frames to convert; bits: bit depth of the output. */
    @Implementation
    protected static int BitConverter_processFromFloatBuffer(long ptr, BitConverter self, Object buffer, int offset, int size, int frames, int bits) {
        Converter c = Handles.get(ptr);
        int sub = c.subSlotSize;
        int samples = Math.min(frames, size / (4 * c.channels)) * c.channels;
        ByteBuffer in = Pcm.le(buffer);
        ByteBuffer out = c.result(samples * sub);
        int kind = bits == 8 ? Pcm.U8 : Pcm.SIGNED;
        for (int i = 0; i < samples; i++) {
            Pcm.put(out, i * sub, kind, sub, Math.min(bits, sub * 8), in.getFloat(offset + i * 4));
        }
        return c.resultLen;
    }

    @Implementation
    protected static int BitConverter_getBuffer(long ptr, BitConverter self, Object buffer, int offset, int size) {
        return Handles.<Converter>get(ptr).copyTo(buffer, offset, size);
    }

    @Implementation
    protected static int BitConverter_getBufferSize(long ptr, BitConverter self) {
        return Handles.<Converter>get(ptr).resultLen;
    }

    @Implementation
    protected static int BitConverter_getSubSlotSize(long ptr, BitConverter self) {
        return Handles.<Converter>get(ptr).subSlotSize;
    }

    @Implementation
    protected static int BitConverter_getChannels(long ptr, BitConverter self) {
        return Handles.<Converter>get(ptr).channels;
    }

    // DoPConverter(channels, subSlotSize): two DSD bytes per channel make one DoP frame.

    @Implementation
    protected static long new_DoPConverter(int channels, int subSlotSize) {
        return Handles.put(new DoP(channels, subSlotSize));
    }

    @Implementation
    protected static void delete_DoPConverter(long ptr) {
        Handles.remove(ptr);
    }

    /**
     * Input: interleaved DSD bytes, one per channel per frame, oldest bit first. Output: per
     * channel a sample of the sub-slot size whose top byte is the marker (0x05 and 0xFA in turn),
     * then the older DSD byte, then the newer one; a 4-byte slot ends with a zero byte.
     */
    @Implementation
    protected static int DoPConverter_process(long ptr, DoPConverter self, Object buffer, int offset, int size, int frames) {
        DoP d = Handles.get(ptr);
        int ch = d.channels;
        int sub = d.subSlotSize;
        ByteBuffer in = Pcm.le(buffer);
        int first = d.hasCarry ? -1 : 0;
        int total = Math.min(frames, size / ch) - first;
        int pairs = total / 2;
        ByteBuffer out = d.result(pairs * ch * sub);
        for (int p = 0; p < pairs; p++) {
            byte marker = (byte) (d.marker05 ? 0x05 : 0xFA);
            d.marker05 = !d.marker05;
            int older = first + 2 * p;
            for (int c = 0; c < ch; c++) {
                int base = (p * ch + c) * sub;
                for (int i = 0; i < sub - 3; i++) {
                    out.put(base + i, (byte) 0);
                }
                out.put(base + sub - 3, in.get(offset + (older + 1) * ch + c));
                out.put(base + sub - 2, older < 0 ? d.carry[c] : in.get(offset + older * ch + c));
                out.put(base + sub - 1, marker);
            }
        }
        int last = first + total - 1;
        d.hasCarry = total % 2 == 1;
        if (d.hasCarry && last >= 0) {
            for (int c = 0; c < ch; c++) {
                d.carry[c] = in.get(offset + last * ch + c);
            }
        }
        return d.resultLen;
    }

    @Implementation
    protected static int DoPConverter_getBuffer(long ptr, DoPConverter self, Object buffer, int offset, int size) {
        return Handles.<Converter>get(ptr).copyTo(buffer, offset, size);
    }
}
