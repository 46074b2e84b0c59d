package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.code.ldposyou.R;

import java.util.List;

/**
 * The rows of a picker list (item_type_son); the row at the selected position is drawn in the
 * highlight colour.
 */
public abstract class PickerAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> items;
    private int selectedPosition;

    protected PickerAdapter(Context context, List<T> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /** The text of one row. */
    protected abstract String label(T item);

    /**
     * Replaces the items and the selection together, then redraws.
     */
    public void setData(List<T> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type_son, parent, false);
            text = convertView.findViewById(R.id.text_content);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        // Both branches set the colour because a recycled row may still hold the highlight.
        text.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.c_C20E27 : R.color.c_000000));
        text.setText(label(items.get(position)));
        return convertView;
    }
}
