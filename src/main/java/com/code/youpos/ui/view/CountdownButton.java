package com.code.youpos.ui.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Drives the countdown of an SMS-code button: start() disables the bound button and shows the
 * seconds left with the counting format (e.g. "%sS" gives "59S"); at zero, or on cancel(), the
 * button is enabled again with its idle text. The optional colours are the text colours while
 * idle and while counting.
 */
public class CountdownButton {

    private final int seconds;
    private final String countingFormat;
    private final String idleText;
    private final Integer idleTextColor;
    private final Integer countingTextColor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView button;
    private int remaining;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                stop();
            } else {
                showRemaining();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownButton(int seconds, String countingFormat, String idleText) {
        this(seconds, countingFormat, idleText, null, null);
    }

    public CountdownButton(int seconds, String countingFormat, String idleText, String idleTextColor,
                           String countingTextColor) {
        this.seconds = seconds;
        this.countingFormat = countingFormat;
        this.idleText = idleText;
        this.idleTextColor = parseColor(idleTextColor);
        this.countingTextColor = parseColor(countingTextColor);
    }

    /** The button the countdown runs on; it shows the idle text at once. */
    public void bindButton(TextView button) {
        this.button = button;
        if (button != null && !counting) {
            showIdle();
        }
    }

    /** Starts counting down from the full number of seconds. */
    public void start() {
        handler.removeCallbacks(tick);
        counting = true;
        remaining = seconds;
        if (button != null) {
            button.setEnabled(false);
            if (countingTextColor != null) {
                button.setTextColor(countingTextColor);
            }
        }
        showRemaining();
        handler.postDelayed(tick, 1000);
    }

    /** Stops the countdown and gives the button back its idle state. */
    public void cancel() {
        stop();
    }

    private void stop() {
        handler.removeCallbacks(tick);
        counting = false;
        remaining = 0;
        if (button != null) {
            showIdle();
        }
    }

    private void showIdle() {
        button.setEnabled(true);
        button.setText(idleText);
        if (idleTextColor != null) {
            button.setTextColor(idleTextColor);
        }
    }

    private void showRemaining() {
        if (button != null) {
            button.setText(String.format(countingFormat, remaining));
        }
    }

    private static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
