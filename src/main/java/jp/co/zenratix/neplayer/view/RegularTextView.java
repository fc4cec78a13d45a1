/*
 * Sets the regular custom font on a TextView through NePlayerUtil.setCustomFont as soon as it is
 * built.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.zenratix.neplayer.type.CustomFontType;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

/**
 * TextView drawn in the regular font that NePlayerApplication loads from assets.
 */
public class RegularTextView extends TextView {

    /**
     * Every constructor calls init after super, so the font is applied whether the view is created
     * in code or inflated from a layout.
     */
    public RegularTextView(Context context) {
        super(context);
        init();
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs once per instance, from the constructor.
     */
    private void init() {
        NePlayerUtil.setCustomFont(this, CustomFontType.REGULAR);
    }
}
