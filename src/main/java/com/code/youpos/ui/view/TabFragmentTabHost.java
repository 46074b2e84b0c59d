package com.code.youpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The tab host of the main screen: each tab shows a fragment in the container given to setup.
 * Its layout holds a TabWidget (@android:id/tabs) and a FrameLayout (@android:id/tabcontent).
 */
@SuppressWarnings("deprecation")
public class TabFragmentTabHost extends FragmentTabHost {

    public TabFragmentTabHost(Context context) {
        super(context);
    }

    public TabFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
