// Host fix, not app code: Robolectric's default TabHost and TabSpec shadows add each tab's indicator to
// the TabHost itself and keep their own tab list, so the TabWidget stays empty. These shadows shadow
// nothing, so the framework's own TabHost runs as on a device.
package jp.co.zenratix.hoststubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowFrameworkTabSpec {
    }
}
