package jp.co.zenratix.neplayer.query;

import org.junit.Test;

import jp.co.zenratix.neplayer.util.StringUtil;

import static org.junit.Assert.assertEquals;

public class CommonTest {

    @Test
    public void playTimesReadLikeTheListRows() {
        for (int ms : new int[] { 0, 999, 9000, 185000, 599999, 3723000 }) {
            assertEquals(StringUtil.timeToLengthString(ms), Common.toTime(ms));
        }
        assertEquals("3:05", Common.toTime(185000));
        assertEquals("62:03", Common.toTime(3723000));
        assertEquals(3, Common.toSecond(3999));
        assertEquals(4, Common.toSecond(4000));
    }
}
