/*
 * Builds an icon above a label in code and has setTabIcon and setTabHint fill them. A white
 * background with 4 dp of padding above and below, a 24 dp icon and a 12 sp label make up the
 * fixed look.
 */
package com.code.youpos.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The indicator of one main-screen tab: an icon above a label. The tab host marks the current
 * tab as selected, which switches the icon (a selector drawable) and the label colour.
 */
public class TabsViewIndicator extends LinearLayout {

    private final ImageView iconView;
    private final TextView hintView;

    public TabsViewIndicator(Context context) {
        this(context, null);
    }

    public TabsViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        iconView = new ImageView(context);
        // The 24 dp icon size is rounded to pixels; at density 2 it is 48 px.
        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setGravity(Gravity.CENTER);
        // A ColorStateList takes the first state set that matches. The selected set is listed
        // first and gives red. The empty set matches any state and gives grey, so it must come
        // last.
        hintView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.parseColor("#E60012"), Color.parseColor("#999999")}));
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabHint(String hint) {
        hintView.setText(hint);
    }

    public void setTabIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
