/*
 * The wheel's state is selectedIndex plus offset, a pixel shift of all rows from rest. Dragging
 * changes offset through scrollBy, which steps selectedIndex whenever offset passes half a row. On
 * lift, the fling speed or the tapped row is turned into a whole number of rows, offset returns to
 * 0, and the listener runs only if the index differs from the one at touch down. onDraw places
 * item i at centerY + (i - selectedIndex) * itemHeight + offset, so drawing and touch share the
 * same arithmetic.
 */
package com.code.youpos.ui.view.TimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a date picker (years, months or days): five rows are visible and the middle one
 * is the selected item. Drag or fling to turn it, or tap a row to select it. The listener hears
 * each selection the user makes; setting data or a selection in code does not call it.
 */
public class DatePickerView extends View {

    public interface OnSelectListener {
        void onSelect(int index, String text);
    }

    /**
     * The row height is the view height divided by this.
     */
    private static final int VISIBLE_ROWS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int textColor = Color.parseColor("#999999");
    /**
     * Has no setter; only textColor can be changed.
     */
    private int selectedTextColor = Color.parseColor("#222222");
    private boolean showCurtainBorder = true;
    /**
     * While items is not empty this stays within 0 to size - 1; for an empty list it is 0.
     */
    private int selectedIndex;
    /**
     * A positive value shifts the rows down, toward showing lower indices. Between touches it is
     * 0.
     */
    private float offset;
    private float downY;
    private float lastY;
    private int indexAtDown;
    private boolean dragged;
    private VelocityTracker velocityTracker;
    private OnSelectListener onSelectListener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setColor(Color.parseColor("#E5E5E5"));
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(List<String> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Keeps the old index where it fits: an index of 30 with 28 new items becomes 27, and an
        // empty list gives max(0, -1) = 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    /** Selects the item with this text; nothing changes when there is none. */
    public void setSelected(String text) {
        int index = items.indexOf(text);
        if (index >= 0) {
            setSelected(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected item, or "" when the wheel is empty. */
    public String getSelectedText() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /** Colour of the rows around the selected one. */
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Whether lines mark the selected row. */
    public void setShowCurtainBorder(boolean show) {
        showCurtainBorder = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp per row. An exact height is used as given, an at-most height caps this 200 dp
        // default, and an unspecified height takes the default.
        int defaultHeight = Math.round(VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec)) : defaultHeight;
        setMeasuredDimension(width, height);
    }

    private float itemHeight() {
        // Before layout the height is 0; the floor of 1 keeps the divisions in touch handling away
        // from zero. A 500 px view gives 100 px rows.
        return Math.max(1f, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (showCurtainBorder) {
            // Two lines half a row above and below the centre frame the selected row.
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, borderPaint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, borderPaint);
        }
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - selectedIndex) * itemHeight + offset;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // distance runs from 0 at the centre to 1 at 2.5 rows or more away. With 100 px rows,
            // text shrinks from 45 px at the centre to 35 px at the edge.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * 2.5f));
            textPaint.setTextSize(itemHeight * (0.45f - 0.1f * distance));
            // Whichever row is within half a row of the centre gets the selected colour, so during
            // a drag the colour moves with the rows.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? selectedTextColor : textColor);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so this shift centres the glyphs vertically on y.
            float baseline = y - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(items.get(i), centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while empty or disabled means no tracker is obtained and the wheel does
        // not react.
        if (items.isEmpty() || !isEnabled()) {
            return false;
        }
        // Obtained on the first touch event and recycled on lift or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                lastY = downY;
                indexAtDown = selectedIndex;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger is more than touchSlop from where it went
                // down. Because lastY follows every event, movement made before that point is not
                // applied.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    scrollBy(event.getY() - lastY, itemHeight);
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity is in px per second. A fling at -2000 px/s with 100 px rows gives
                    // 2000 * 0.15 / 100 = 3 rows toward higher indices. The leftover offset is at
                    // most half a row, so it adds 0, or 1 only at exactly half a row upward.
                    int steps = Math.round(-velocityTracker.getYVelocity() * 0.15f / itemHeight);
                    selectedIndex = Math.max(0, Math.min(items.size() - 1,
                            selectedIndex + Math.round(-offset / itemHeight) + steps));
                } else {
                    // A tap on a row above or below the middle selects that row.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    selectedIndex = Math.max(0, Math.min(items.size() - 1, selectedIndex + rows));
                }
                offset = 0;
                releaseTracker();
                invalidate();
                // Runs only after a user touch that changed the index. setData and setSelected
                // never reach this.
                if (selectedIndex != indexAtDown && onSelectListener != null) {
                    onSelectListener.onSelect(selectedIndex, items.get(selectedIndex));
                }
                // Returns here because the view was already invalidated above.
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                // A cancelled gesture returns to the index held at touch down, with no listener
                // call.
                selectedIndex = indexAtDown;
                releaseTracker();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void scrollBy(float dy, float itemHeight) {
        offset += dy;
        // With 100 px rows, an offset of 60 becomes the previous item with offset -40. At either
        // end of the list the loops stop, and the clamp below lets the wheel pull at most half a
        // row past the first or last item.
        while (offset > itemHeight / 2 && selectedIndex > 0) {
            selectedIndex--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && selectedIndex < items.size() - 1) {
            selectedIndex++;
            offset += itemHeight;
        }
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            // Recycling returns the tracker to the system; the next touch obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
