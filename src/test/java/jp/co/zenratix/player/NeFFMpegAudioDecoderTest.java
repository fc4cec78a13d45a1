/*
 * Writes a one-second, 48 kHz, 24-bit mono PCM WAV whose samples follow a known formula, then
 * decodes it. The test checks the metadata and that each decoded frame is a stereo pair of
 * little-endian floats, both equal to the mono sample divided by 2^23. It reads at least the first
 * quarter second, seeks to 750 ms, and checks every later frame up to the last one. checkFrames
 * carries the running frame index across buffers, so each buffer is compared with the samples at
 * its true position.
 */
package jp.co.zenratix.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NeFFMpegAudioDecoderTest {
    private static final int RATE = 48000;

    @Test
    public void decodesA24BitMonoWaveToStereoFloatAndSeeks() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mono24.wav");
        writeWav(wav);
        NeFFMpegAudioDecoder decoder = NeFFMpegAudioDecoder.create(-1, 12, 4, -1, false, null, null);

        assertEquals(0, decoder.open(new NeFileMediaSource(wav)));
        NeMetaData meta = decoder.getMetaData();
        assertEquals(RATE, meta.getSamplingrate());
        assertEquals(24, meta.getBitCount());
        assertEquals(1, meta.getChannels());
        assertEquals(1000, meta.getDurationMillSeconds());
        assertEquals(new NeAudioFormat(RATE, 12, 4, 4), decoder.decodeFormat());

        NeAudioBuffer buffer = NeAudioBuffer.createEmptyBuffer();
        int frame = 0;
        // Decodes whole buffers until at least 12000 frames (a quarter second) have been checked;
        // the last buffer may go past that count.
        while (frame < RATE / 4) {
            int bytes = decoder.decode(buffer);
            // Eight bytes per frame: two 4-byte floats, one per channel.
            assertEquals(buffer.getSampleFrames() * 8, bytes);
            frame = checkFrames(buffer, frame);
        }

        decoder.seekTo(750);
        // After the seek, the expected index restarts at frame 36000 (48000 × 3 / 4), and the
        // first buffer must report 750 ms.
        frame = RATE * 3 / 4;
        while (decoder.decode(buffer) > 0) {
            if (frame == RATE * 3 / 4) {
                assertEquals(750, buffer.getPositionMs());
            }
            frame = checkFrames(buffer, frame);
        }
        // The decode must end exactly at frame 48000, with no frames lost or repeated after the
        // seek.
        assertEquals(RATE, frame);
        decoder.close();
    }

    /** Both channels of each frame hold the mono sample written at that frame. */
    private static int checkFrames(NeAudioBuffer buffer, int frame) {
        ByteBuffer b = buffer.getBuffer().duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < buffer.getSampleFrames(); i++, frame++) {
            // 8388608 is 2^23, full scale for signed 24-bit samples; the zero delta demands exact
            // floats.
            assertEquals(sample(frame) / 8388608f, b.getFloat(i * 8), 0);
            assertEquals(sample(frame) / 8388608f, b.getFloat(i * 8 + 4), 0);
        }
        return frame;
    }

    private static int sample(int frame) {
        // Since frame stays below 48000, frame × 97 never reaches 0x800000, so the modulo never
        // wraps and the result is frame × 97 − 4194304; frame 1, for example, gives −4194207,
        // within the 24-bit range.
        return frame * 97 % 0x800000 - 0x400000;
    }

    private static void writeWav(File file) throws Exception {
        // A 44-byte header plus three bytes per frame; the RIFF size is 36 plus the data size, the
        // file length minus 8.
        ByteBuffer b = ByteBuffer.allocate(44 + RATE * 3).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + RATE * 3).put("WAVE".getBytes());
        // A 16-byte fmt chunk: format 1 (PCM), 1 channel, byte rate RATE × 3, block align 3, 24
        // bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 3)
                .putShort((short) 3).putShort((short) 24);
        b.put("data".getBytes()).putInt(RATE * 3);
        for (int i = 0; i < RATE; i++) {
            int v = sample(i);
            // Writes the low three bytes of the int in little-endian order; v >> 16 keeps the
            // sign, so negative samples are written correctly.
            b.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
