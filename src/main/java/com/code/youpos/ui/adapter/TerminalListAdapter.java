/*
 * Fills a ListView with the merchant's terminals, one item_terminal row each, showing the serial
 * number and terminal number. setData replaces the list without copying it and redraws. getCount
 * has no null check, so the list must not be null while the view is shown.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.MerchantsTerminalQuery;

import java.util.List;

/**
 * The merchant's POS terminals: serial number and terminal number.
 */
public class TerminalListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MerchantsTerminalQuery> terminals;

    public TerminalListAdapter(Context context, List<MerchantsTerminalQuery> terminals) {
        this.inflater = LayoutInflater.from(context);
        this.terminals = terminals;
    }

    public void setData(List<MerchantsTerminalQuery> terminals) {
        this.terminals = terminals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return terminals.size();
    }

    @Override
    public Object getItem(int position) {
        return terminals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row stores its two TextViews in a ViewHolder tag, and a reused
        // row reads them back, so both fields are written again for every position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_terminal, parent, false);
            holder = new ViewHolder();
            holder.snNo = convertView.findViewById(R.id.snno);
            holder.termId = convertView.findViewById(R.id.termId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MerchantsTerminalQuery terminal = terminals.get(position);
        holder.snNo.setText(textOrDash(terminal.getSnNo()));
        holder.termId.setText(textOrDash(terminal.getTermId()));
        return convertView;
    }

    /**
     * Null and empty both show as "--"; a value of only spaces is shown as it is.
     */
    private static String textOrDash(String text) {
        return text == null || text.isEmpty() ? "--" : text;
    }

    private static class ViewHolder {
        TextView snNo;
        TextView termId;
    }
}
