/*
 * Sets the extra-light custom font on a Button through NePlayerUtil.setCustomFont as soon as it is
 * built.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.zenratix.neplayer.type.CustomFontType;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

/**
 * Button drawn in the extra-light font that NePlayerApplication loads from assets.
 */
public class ExtraLightTextButton extends Button {

    /**
     * Every constructor calls init after super, so the font is applied whether the button is
     * created in code or inflated from a layout.
     */
    public ExtraLightTextButton(Context context) {
        super(context);
        init();
    }

    public ExtraLightTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtraLightTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs once per instance, from the constructor.
     */
    private void init() {
        NePlayerUtil.setCustomFont(this, CustomFontType.EXTRA_LIGHT);
    }
}
