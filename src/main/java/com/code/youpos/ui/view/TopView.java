package com.code.youpos.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.code.ldposyou.R;

/**
 * The title bar of a screen: a back button (id back) on the left, the title in the middle and an
 * optional action (id ok_submit) on the right. In a layout the title is given with android:text
 * and the right action's label with android:hint; the action shows only when it has a label.
 * Without a listener set through setOnclick, back runs the screen's own click listener on this
 * bar if one is set, otherwise the activity's onBackPressed.
 */
public class TopView extends RelativeLayout {

    private final TextView backView;
    private final TextView titleView;
    private final TextView okSubmitView;
    private View.OnClickListener backListener;
    private View.OnClickListener okSubmitListener;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence title = null;
        CharSequence okSubmitText = null;
        if (attrs != null) {
            // The attribute ids must be in ascending order: text (0x0101014f), hint (0x01010150).
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
            title = a.getText(0);
            okSubmitText = a.getText(1);
            a.recycle();
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        backView = new TextView(context);
        backView.setId(R.id.back);
        backView.setText("‹");
        backView.setTextColor(Color.parseColor("#222222"));
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        backView.setGravity(Gravity.CENTER);
        backView.setPadding(dp(16), 0, dp(16), dp(4));
        backView.setContentDescription("返回");
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setId(R.id.title);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(dp(220));
        titleView.setText(title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        okSubmitView = new TextView(context);
        okSubmitView.setId(R.id.ok_submit);
        okSubmitView.setTextColor(Color.parseColor("#222222"));
        okSubmitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        okSubmitView.setGravity(Gravity.CENTER);
        okSubmitView.setPadding(dp(16), 0, dp(16), 0);
        okSubmitView.setText(okSubmitText);
        okSubmitView.setVisibility(TextUtils.isEmpty(okSubmitText) ? GONE : VISIBLE);
        LayoutParams okParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        okParams.addRule(ALIGN_PARENT_RIGHT);
        addView(okSubmitView, okParams);

        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            } else if (hasOnClickListeners()) {
                performClick();
            } else {
                Activity activity = findActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        okSubmitView.setOnClickListener(v -> {
            if (okSubmitListener != null) {
                okSubmitListener.onClick(v);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A bar whose height the layout leaves open is 48dp high.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Listener for the back button; it receives the back view (id back). */
    public void setOnclick(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Listener for the right action; it receives the action view (id ok_submit). */
    public void setOkSubmitOnclick(View.OnClickListener listener) {
        okSubmitListener = listener;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setBack_isvisble(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOk_submit_isvisible(boolean visible) {
        okSubmitView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOkSubmitText(String text) {
        okSubmitView.setText(text);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
