package com.code.youpos.ui.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * The choices of a filter popup (a status list); the chosen row is drawn in the highlight colour.
 */
public class FilterAdapter extends PickerAdapter<String> {

    public FilterAdapter(Context context, int selectedPosition) {
        super(context, null, selectedPosition);
    }

    /**
     * Replaces the choices and the selection together, then redraws.
     */
    public void setData(String[] items, int selectedPosition) {
        setData(Arrays.asList(items), selectedPosition);
    }

    @Override
    protected String label(String item) {
        return item;
    }
}
