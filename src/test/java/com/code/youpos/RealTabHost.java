package com.code.youpos;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for TabHost: lets it run its own code, as on a device. Robolectric's default
 * TabHost shadow adds each tab's indicator straight to the host, laid over the whole screen, and
 * leaves the TabWidget (the tab bar) empty and its buttons without their clicks;
 * its TabSpec shadow keeps the indicator from TabHost.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs keep their indicator and content, as on a device. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
