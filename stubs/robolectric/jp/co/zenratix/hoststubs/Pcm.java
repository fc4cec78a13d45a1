// Stands in for the sample handling inside the app's native audio libraries (neaudiolib, ffmpegdecoder)
// on the test host: PCM samples in little-endian buffers to and from float, channel mapping, and a
// linear-interpolation rate converter.
package jp.co.zenratix.hoststubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

final class Pcm {
    /** Sample kinds: unsigned 8 bit, signed integer filling the top of its slot, 32-bit float. */
    static final int U8 = 0;
    static final int SIGNED = 1;
    static final int FLOAT = 3;

    private Pcm() {
    }

    /** Kind of an FfmpegAudioFormat.SAMPLE_FMT_* value. */
    static int kindOf(int sampleFormat) {
        return sampleFormat == 0 ? U8 : sampleFormat == 3 ? FLOAT : SIGNED;
    }

    /** A little-endian view of a buffer handed over as Object; indexes are absolute from its start. */
    static ByteBuffer le(Object buffer) {
        return ((ByteBuffer) buffer).duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    static float get(ByteBuffer b, int pos, int kind, int size) {
        if (kind == U8) {
            return ((b.get(pos) & 0xff) - 128) / 128f;
        }
        if (kind == FLOAT) {
            return b.getFloat(pos);
        }
        int v = 0;
        for (int i = 0; i < size; i++) {
            v |= (b.get(pos + i) & 0xff) << (8 * (4 - size + i));
        }
        return v / 2147483648f;
    }

    /** bits: significant bits of a SIGNED sample, kept at the top of its size bytes. */
    static void put(ByteBuffer b, int pos, int kind, int size, int bits, float value) {
        if (kind == FLOAT) {
            b.putFloat(pos, value);
            return;
        }
        if (kind == U8) {
            b.put(pos, (byte) Math.max(0, Math.min(255, Math.round(value * 128f) + 128)));
            return;
        }
        long max = 1L << (bits - 1);
        long q = Math.max(-max, Math.min(max - 1, Math.round(value * (double) max)));
        int v = (int) (q << (32 - bits));
        for (int i = 0; i < size; i++) {
            b.put(pos + i, (byte) (v >> (8 * (4 - size + i))));
        }
    }

    /** Interleaved frames from inCh to outCh channels: mono takes the mean, otherwise channel c % inCh. */
    static float[] mapChannels(float[] in, int frames, int inCh, int outCh) {
        if (inCh == outCh) {
            return in;
        }
        float[] out = new float[frames * outCh];
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < outCh; c++) {
                float v;
                if (outCh == 1) {
                    v = 0;
                    for (int k = 0; k < inCh; k++) {
                        v += in[f * inCh + k];
                    }
                    v /= inCh;
                } else {
                    v = in[f * inCh + c % inCh];
                }
                out[f * outCh + c] = v;
            }
        }
        return out;
    }

    /** Streaming linear interpolation; the last input frame of a call is kept for the next. */
    static final class Linear {
        private final int mChannels;
        private final double mStep;
        private final float[] mPrev;
        private double mPos = 1;

        Linear(int channels, int inRate, int outRate) {
            mChannels = channels;
            mStep = (double) inRate / outRate;
            mPrev = new float[channels];
        }

        float[] process(float[] in, int frames) {
            int ch = mChannels;
            float[] out = new float[((int) Math.ceil(Math.max(0, frames - mPos) / mStep) + 1) * ch];
            int n = 0;
            // Position 0 is the kept frame, 1..frames the new ones.
            for (; mPos < frames; mPos += mStep, n++) {
                int i = (int) mPos;
                float frac = (float) (mPos - i);
                for (int c = 0; c < ch; c++) {
                    float a = i == 0 ? mPrev[c] : in[(i - 1) * ch + c];
                    out[n * ch + c] = a + (in[i * ch + c] - a) * frac;
                }
            }
            mPos -= frames;
            if (frames > 0) {
                System.arraycopy(in, (frames - 1) * ch, mPrev, 0, ch);
            }
            return Arrays.copyOf(out, n * ch);
        }
    }
}
