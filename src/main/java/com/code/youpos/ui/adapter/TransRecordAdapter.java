/*
 * Fills the transaction ListView with one item_trans_record row per TransInfoRecordBean. Each row
 * shows the amount, the time as yyyy-MM-dd HH:mm:ss, the masked card number, a success or failure
 * label and a settlement status name. setData replaces the list without copying it, and getCount
 * needs a non-null list. A recycled row keeps its views in a ViewHolder tag, and every field is
 * set again on each getView.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.TransInfoRecordBean;
import com.code.youpos.util.StringUtils;

import java.util.List;

/**
 * Transactions of the transaction list: amount, time, masked card number, transaction status
 * and settlement status.
 */
public class TransRecordAdapter extends BaseAdapter {
    /** Settlement status texts by code "1" to "10", as the settlement filter names them. */
    private static final String[] SETTLE_STATUS_NAMES = {"待入账", "入账失败", "待提现", "提现中", "提现成功",
            "提现失败", "清算失败", "待消费认证", "T1结算", "无需结算"};

    private final Context context;
    private List<TransInfoRecordBean> records;

    public TransRecordAdapter(Context context, List<TransInfoRecordBean> records) {
        this.context = context;
        this.records = records;
    }

    public void setData(List<TransInfoRecordBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trans_record, parent, false);
            holder = new ViewHolder();
            holder.amount = convertView.findViewById(R.id.order_amount);
            holder.date = convertView.findViewById(R.id.order_date);
            holder.cardNo = convertView.findViewById(R.id.order_card_no);
            holder.transStatus = convertView.findViewById(R.id.order_transstatus);
            holder.settleStatus = convertView.findViewById(R.id.order_settle_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransInfoRecordBean record = records.get(position);
        holder.amount.setText("￥" + StringUtils.formatAmount(record.getTransAmount()));
        holder.date.setText(StringUtils.formatTime(record.getTransTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.cardNo.setText(StringUtils.maskAccount(record.getCardNo()));
        // A failed transaction shows the highlight colour; both branches set it because a
        // recycled row may hold the other state.
        boolean failed = "2".equals(record.getTransStatus());
        // Only status "2" counts as failed; any other value, null included, shows as 交易成功.
        holder.transStatus.setText(failed ? "交易失败" : "交易成功");
        holder.transStatus.setTextColor(ContextCompat.getColor(context, failed ? R.color.c_C20E27 : R.color.c_666666));
        holder.settleStatus.setText(settleStatusText(record.getSettleStatus()));
        return convertView;
    }

    /**
     * Parses the code as a decimal integer and uses it one-based: "1" gives 待入账 and "10" gives
     * 无需结算. "0", "11", negative codes, null and non-numeric text all end at "--", since
     * Integer.parseInt throws NumberFormatException for null and for text.
     */
    private static String settleStatusText(String code) {
        try {
            int index = Integer.parseInt(code);
            // The upper bound follows the array length, so adding a name to SETTLE_STATUS_NAMES
            // admits one more code.
            if (index >= 1 && index <= SETTLE_STATUS_NAMES.length) {
                return SETTLE_STATUS_NAMES[index - 1];
            }
        } catch (NumberFormatException e) {
            // shown as unknown below
        }
        return "--";
    }

    private static class ViewHolder {
        TextView amount;
        TextView date;
        TextView cardNo;
        TextView transStatus;
        TextView settleStatus;
    }
}
