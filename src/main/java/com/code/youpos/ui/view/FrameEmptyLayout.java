package com.code.youpos.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a list and lays a state message over it: nothing (showContent), "暂无数据" (showEmpty)
 * or a load failure (showError). The content stays in place below the message, so a
 * pull-to-refresh inside it still works.
 */
public class FrameEmptyLayout extends FrameLayout {

    private final TextView stateView;

    public FrameEmptyLayout(Context context) {
        this(context, null);
    }

    public FrameEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setTextColor(Color.parseColor("#999999"));
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's own children, so it is drawn above them.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showContent() {
        stateView.setVisibility(GONE);
    }

    public void showEmpty() {
        show("暂无数据");
    }

    public void showError() {
        show("加载失败，请下拉刷新重试");
    }

    private void show(String message) {
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        stateView.setText(message);
        stateView.setVisibility(VISIBLE);
        stateView.bringToFront();
    }
}
