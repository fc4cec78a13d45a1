/*
 * Checks which section heading KanaSectionCallback.getSection gives a title. Under the Japanese
 * locale, half-width and full-width kana, voiced and small kana, full-width Latin letters and
 * digits all fold to a single heading, while kanji and "<unknown>" get an empty one. Under the US
 * locale, kana get no heading, but full-width letters still fold to upper case.
 */
package jp.co.zenratix.neplayer.util;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;

import static org.junit.Assert.assertEquals;

public class KanaUtilTest {

    /**
     * Captured when the test instance is built so restoreLocale can put it back.
     */
    private final Locale mLocale = Locale.getDefault();

    private final KanaSectionCallback mSections = new KanaSectionCallback() {
        @Override
        public String getSectionColumn() {
            return "title";
        }
    };

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void listSectionsFoldKanaWidthAndCase() {
        Locale.setDefault(Locale.JAPAN);
        String[] names = { "ガーデン", "ｶﾞｰﾃﾞﾝ", "きょう", "ょる", "ゔぃ", "ヷ", "ａｂｃ", "zoo", "１st", "ん", "漢字", "<unknown>" };
        String[] sections = { "か", "か", "か", "や", "あ", "わ", "A", "Z", "1", "ん", "", "" };
        for (int i = 0; i < names.length; i++) {
            // Each name is the failure message; for example, half-width "ｶﾞｰﾃﾞﾝ" and small "ょる"
            // must give "か" and "や".
            assertEquals(names[i], sections[i], mSections.getSection(names[i]));
        }
        Locale.setDefault(Locale.US);
        assertEquals("", mSections.getSection("かな"));
        assertEquals("Q", mSections.getSection("ｑ"));
    }
}
