/*
 * Turns touches on a square 3 x 3 grid into an ordered list of node numbers and draws that list.
 * onSizeChanged works out the node centres and radius that nodeAt hit-tests against. onTouchEvent
 * feeds each touch point, including batched historical points, to addNodeAt, which fills in a
 * skipped middle node and reports every addition. When the finger lifts, finishGesture gives the
 * pattern to the callback and either clears at once or keeps the error colour until clearRunnable
 * runs reset. The touch handling and onDraw share selected, drawing and showingError, so every
 * state change is followed by invalidate.
 */
package com.code.youpos.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern lock. The nodes are numbered 1 to 9, row by row from the top left. While a
 * pattern is drawn the callback hears every node added; when the finger lifts it gets the whole
 * pattern. If onGestureComplete returns true the pattern is shown as wrong for a moment, then
 * the view clears; otherwise it clears at once. Crossing over an unused node on a straight line
 * (e.g. from 1 to 3) adds that node too.
 */
public class Lock9View extends View {

    public interface GestureCallback {
        /** The nodes drawn so far, in order. */
        void onGestureUpdate(int[] gestureArray);

        /** The finished pattern; returns true when it is rejected. */
        boolean onGestureComplete(int[] gestureArray);
    }

    private static final int COLOR_NODE = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#E60012");
    private static final int COLOR_ERROR = Color.parseColor("#FF3B30");
    /**
     * How long a rejected pattern stays drawn in COLOR_ERROR before clearRunnable clears it.
     */
    private static final long ERROR_SHOW_MILLIS = 1000;

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Node centres, indexed by node number minus one. onSizeChanged fills them; until the first
     * size change every centre and nodeRadius are 0.
     */
    private final float[] nodeX = new float[9];
    private final float[] nodeY = new float[9];
    /**
     * Node numbers 1 to 9 in the order drawn. addNodeAt checks contains before each add, so no
     * node appears twice.
     */
    private final List<Integer> selected = new ArrayList<>();
    private float nodeRadius;
    private float touchX;
    private float touchY;
    private boolean drawing;
    private boolean showingError;
    private GestureCallback gestureCallback;

    /**
     * Kept in one field so that reset and onDetachedFromWindow can cancel a pending delayed clear
     * with removeCallbacks.
     */
    private final Runnable clearRunnable = this::reset;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The 4 dp line width is scaled to pixels; at density 3 it is 12 px.
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setGestureCallback(GestureCallback callback) {
        gestureCallback = callback;
    }

    /** Clears the drawn pattern. */
    public void reset() {
        // Cancels a pending error clear, so a new pattern started during the error display is not
        // wiped later by the old delayed clear.
        removeCallbacks(clearRunnable);
        selected.clear();
        drawing = false;
        showingError = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the two sides the layout offers.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        // With an unspecified height, getDefaultSize returns only the suggested minimum, so the
        // width alone sets the square's size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each node sits at the centre of its cell; i % 3 gives the column and i / 3 the row. With
        // 900 px and no padding, cellW is 300 and the centres fall at 150, 450 and 750.
        float cellW = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        float cellH = (h - getPaddingTop() - getPaddingBottom()) / 3f;
        for (int i = 0; i < 9; i++) {
            nodeX[i] = getPaddingLeft() + cellW * (i % 3) + cellW / 2;
            nodeY[i] = getPaddingTop() + cellH * (i / 3) + cellH / 2;
        }
        // The ring fills 45% of half a cell; a 300 px cell gives a radius of 150 * 0.45 = 67.5 px.
        nodeRadius = Math.min(cellW, cellH) / 2 * 0.45f;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is left to other views.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // A fast swipe batches several points into one move event; feeding the
                    // historical points too keeps a node in between from being missed.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addNodeAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addNodeAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addNodeAt(touchX, touchY);
                    finishGesture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addNodeAt(float x, float y) {
        int node = nodeAt(x, y);
        if (node == 0 || selected.contains(node)) {
            return;
        }
        if (!selected.isEmpty()) {
            // A node halfway between the last one and this one is passed over, so it joins first.
            int last = selected.get(selected.size() - 1) - 1;
            int next = node - 1;
            int rowSum = last / 3 + next / 3;
            int colSum = last % 3 + next % 3;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = (rowSum / 2) * 3 + colSum / 2 + 1;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(node);
        // The callback hears once per call and gets the whole list, including any middle node
        // added just before.
        if (gestureCallback != null) {
            gestureCallback.onGestureUpdate(toArray());
        }
    }

    private int nodeAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - nodeX[i];
            float dy = y - nodeY[i];
            // The hit area is the radius times the square root of 1.6, about 1.26 times the drawn
            // ring: about 85 px for a 67.5 px ring.
            if (dx * dx + dy * dy <= nodeRadius * nodeRadius * 1.6f) {
                return i + 1;
            }
        }
        // 0 means no node, since node numbers start at 1.
        return 0;
    }

    private void finishGesture() {
        drawing = false;
        // A lift that touched no node clears nothing and calls no callback.
        if (selected.isEmpty()) {
            return;
        }
        // Without a callback a pattern is never rejected, so the view clears at once.
        boolean rejected = gestureCallback != null && gestureCallback.onGestureComplete(toArray());
        if (rejected) {
            showingError = true;
            invalidate();
            // The pattern stays drawn in the error colour until clearRunnable runs; a new
            // ACTION_DOWN clears it sooner through reset.
            postDelayed(clearRunnable, ERROR_SHOW_MILLIS);
        } else {
            reset();
        }
    }

    private int[] toArray() {
        int[] array = new int[selected.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = selected.get(i);
        }
        return array;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = showingError ? COLOR_ERROR : COLOR_SELECTED;
        if (!selected.isEmpty()) {
            linePaint.setColor(activeColor);
            for (int i = 1; i < selected.size(); i++) {
                int from = selected.get(i - 1) - 1;
                int to = selected.get(i) - 1;
                canvas.drawLine(nodeX[from], nodeY[from], nodeX[to], nodeY[to], linePaint);
            }
            // While the finger is down, a line also runs from the last node to the touch point.
            if (drawing) {
                int last = selected.get(selected.size() - 1) - 1;
                canvas.drawLine(nodeX[last], nodeY[last], touchX, touchY, linePaint);
            }
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i + 1);
            nodePaint.setStyle(Paint.Style.STROKE);
            // Each node is a ring 2 dp wide, plus a filled dot one third of the ring's radius,
            // both in the same colour.
            nodePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            nodePaint.setColor(on ? activeColor : COLOR_NODE);
            canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius, nodePaint);
            nodePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius / 3, nodePaint);
        }
    }
}
