/*
 * Adapts a list of Area objects to list rows that show each city name, coloring the row at the
 * selected index with the highlight color and all others black. The selection and the list can be
 * replaced after construction; setSelectedIndex and setAreas both redraw the list.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.Area;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
    private List<Area> areas;
    private Context context;
    /**
     * Position drawn in the highlight color; with the two-argument constructor it starts at 0, so
     * the first row is highlighted.
     */
    private int selectedIndex;

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public AreaAdapter(Context context, List<Area> items) {
        this.context = context;
        this.areas = items;
    }
    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type_son, null);
            holder = new ViewHolder();
            holder.cityName = convertView.findViewById(R.id.text_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a color because a recycled row may still carry the highlight from its
        // previous position.
        if (selectedIndex == position) {
            holder.cityName.setTextColor(context.getResources().getColor(R.color.c_C20E27));
        }else {

            holder.cityName.setTextColor(context.getResources().getColor(R.color.c_000000));

        }
        holder.cityName.setText(areas.get(position).getCityName());
        return convertView;
    }

    public AreaAdapter(Context context, List<Area> areas, int selectedIndex) {
        this.context = context;
        this.areas = areas;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Swaps in a new list and selection together so a single redraw shows both.
     */
    public void setAreas(List<Area> areas, int selectedIndex) {
        this.areas = areas;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView cityName;
    }
}
