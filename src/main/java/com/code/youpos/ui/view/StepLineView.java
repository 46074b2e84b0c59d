/*
 * Builds all of its children in code. Each step is a vertical column holding a numbered circle and
 * a label, and a line view sits between each pair of columns. The columns wrap their content,
 * while the lines take weight 1 and share the width that is left. setStep recolours circles,
 * labels and lines together, and the constructor starts at step 1.
 */
package com.code.youpos.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The step bar of personal merchant onboarding: 1 identity, 2 face, 3 merchant information,
 * 4 signing, joined by lines. Steps up to the current one are highlighted.
 */
public class StepLineView extends LinearLayout {

    private static final String[] STEPS = {"身份认证", "人脸识别", "商户信息", "电子签约"};
    private static final int COLOR_DONE = Color.parseColor("#E60012");
    private static final int COLOR_TODO = Color.parseColor("#CCCCCC");

    /**
     * Indexed by step number minus one. lines has one fewer entry, because lines[i] joins step i +
     * 1 to step i + 2.
     */
    private final TextView[] numbers = new TextView[STEPS.length];
    private final TextView[] labels = new TextView[STEPS.length];
    private final View[] lines = new View[STEPS.length - 1];

    public StepLineView(Context context) {
        this(context, null);
    }

    public StepLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        setPadding(dp(8), dp(12), dp(8), dp(12));
        for (int i = 0; i < STEPS.length; i++) {
            LinearLayout step = new LinearLayout(context);
            step.setOrientation(VERTICAL);
            step.setGravity(Gravity.CENTER_HORIZONTAL);
            numbers[i] = new TextView(context);
            numbers[i].setText(String.valueOf(i + 1));
            numbers[i].setTextColor(Color.WHITE);
            numbers[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            numbers[i].setGravity(Gravity.CENTER);
            // A 22 dp square; the oval background set in setStep makes it a circle.
            step.addView(numbers[i], new LayoutParams(dp(22), dp(22)));
            labels[i] = new TextView(context);
            labels[i].setText(STEPS[i]);
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = dp(4);
            step.addView(labels[i], labelParams);
            addView(step, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (i < lines.length) {
                lines[i] = new View(context);
                // Width 0 with weight 1 splits the leftover width evenly among the lines. A 10 dp
                // top margin puts the 2 dp line across the middle of the 22 dp circle.
                LayoutParams lineParams = new LayoutParams(0, dp(2), 1);
                lineParams.topMargin = dp(10);
                addView(lines[i], lineParams);
            }
        }
        setStep(1);
    }

    /** Highlights steps 1 to step. */
    public void setStep(int step) {
        for (int i = 0; i < STEPS.length; i++) {
            // setStep(2) marks indices 0 and 1, so steps 1 and 2. A value of 0 or less marks none,
            // and 4 or more marks all.
            boolean done = i < step;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(done ? COLOR_DONE : COLOR_TODO);
            numbers[i].setBackground(circle);
            labels[i].setTextColor(done ? COLOR_DONE : Color.parseColor("#999999"));
            if (i < lines.length) {
                lines[i].setBackgroundColor(i + 1 < step ? COLOR_DONE : COLOR_TODO);
            }
        }
    }

    private int dp(float value) {
        // Example: 22 dp at density 2.75 is 60.5, which rounds to 61 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
