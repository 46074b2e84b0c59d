/*
 * Presents expense detail records as rows listing the serial number, terminal and mobile charges,
 * paid amount, payment status and operation time. getView creates or reuses a row with its
 * ViewHolder and bindView copies the record's fields into it; setItems replaces the list and
 * triggers a redraw.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.ExpenseDetails;

import java.util.List;

public class ExpenseDetailsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ExpenseDetails> items;
	
    public ExpenseDetailsAdapter(Context context, List<ExpenseDetails> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_expense_detail, null);
            holder = new ViewHolder();
            holder.terminalCharge = convertView.findViewById(R.id.termcharge);
            holder.serial = convertView.findViewById(R.id.sn);
            holder.mobileCharge = convertView.findViewById(R.id.mobilecharge);
            holder.payAmount = convertView.findViewById(R.id.payamount);
            holder.payStatus = convertView.findViewById(R.id.paystatus);
            holder.createTime = convertView.findViewById(R.id.createtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Each row is rebound in full, so no field keeps text from the record it showed before
        // reuse.
        bindView((ExpenseDetails)getItem(position), holder);
        return convertView;
    }

    private void bindView(ExpenseDetails details, final ViewHolder holder) {
        holder.serial.setText(details.getSn());
        // Charges and amount are concatenated with the yuan suffix without formatting, so a
        // terminal charge of "99.00" displays as "99.00元".
        holder.terminalCharge.setText(details.getPosCharge() + "元");
        holder.mobileCharge.setText(details.getSimCharge() + "元");
        holder.payAmount.setText(details.getPayAmount() + "元");
        holder.payStatus.setText(getPayStatusText(details.getPayStatus()));
        holder.createTime.setText(details.getOptTime());
    }

    /**
     * Status codes are compared with the constant first, so a null status falls through to the
     * empty string instead of throwing; "3" is paid, "5" refunded, "2" awaiting payment.
     */
    private String getPayStatusText(String status) {
        if("3".equals(status)) {
            return "已支付";
        } else if("5".equals(status)) {
            return "已退还";
        } else if("2".equals(status)) {
            return "待支付";
        } else {return "";}
    }

    static class ViewHolder {
        TextView terminalCharge;
        TextView serial;
        TextView mobileCharge;
        TextView payAmount;
        TextView payStatus;
        TextView createTime;
    }

    /**
     * Swapping the list and calling notifyDataSetChanged lets an existing list view show new data
     * without a new adapter.
     */
    public void setItems(List<ExpenseDetails> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
