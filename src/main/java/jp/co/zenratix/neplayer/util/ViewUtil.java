/*
 * Sets marquee text and selects the view so it scrolls, leaving it untouched when the same text is
 * already showing and selected.
 */
package jp.co.zenratix.neplayer.util;

import android.widget.TextView;

public class ViewUtil {

    /**
     * change marquee text
     */
    public static void setMarqueeText(TextView tv, String txt) {
        if(tv.getText().equals(txt) && tv.isSelected()) {
            return;
        }
        tv.setText(txt);
        tv.setSelected(true);
    }

}
