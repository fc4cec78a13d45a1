/*
 * Checks that NeAudioByteData returns 0 instead of blocking once its 50 ms wait runs out, both
 * when empty and when full.
 */
package jp.co.zenratix.nelhdclibrary;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;

public class NeAudioByteDataTest {

    @Test(timeout = 5000)
    public void emptyOrFullQueueGivesUpAfterTheTimeout() {
        NeAudioByteData data = new NeAudioByteData(8);
        assertEquals(0, data.dequeueBuffer(new byte[4], 0, 4, 50));
        assertEquals(8, data.enqueueBuffer(ByteBuffer.allocate(8), 50));
        // The test expects the 8 bytes already queued to leave no room, so these 4 are refused
        // with 0.
        assertEquals(0, data.enqueueBuffer(ByteBuffer.allocate(4), 50));
        assertEquals(4, data.dequeueBuffer(new byte[4], 0, 4, 50));
    }
}
