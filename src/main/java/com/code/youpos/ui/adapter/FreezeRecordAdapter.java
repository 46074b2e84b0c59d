/*
 * Renders freeze records as rows describing how and why funds were frozen, the audit state of an
 * unfreeze request, and the documents that audit needs. bindView sets row visibility and labels
 * from the frozen mode and audit status codes, turns the comma-separated audit info codes into a
 * label list, and wires the action button. Pressing that button opens UnfreezeAct with the whole
 * record passed as a serializable extra named "freezeInfo", both for a first unfreeze request and
 * for a resubmission after rejection. setRecords replaces the list and redraws.
 */
package com.code.youpos.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.FreezeRecordBean;
import com.code.youpos.ui.activity.freeze.UnfreezeAct;

import java.util.List;

public class FreezeRecordAdapter extends BaseAdapter{
    private List<FreezeRecordBean> records;
    /**
     * The context is kept both for inflation and for starting the unfreeze activity from button
     * clicks.
     */
    private final Context context;
    private final LayoutInflater inflater;

    public FreezeRecordAdapter(Context context,List<FreezeRecordBean> records) {
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replacing the list calls notifyDataSetChanged so visible rows are rebound against the new
     * records.
     */
    public void setRecords(List<FreezeRecordBean> records) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freeze, null);
            holder = new ViewHolder();
            holder.serialLayout = convertView.findViewById(R.id.ll_serial); 
            holder.remarkLayout = convertView.findViewById(R.id.ll_remark);
            holder.cardPanLayout = convertView.findViewById(R.id.ll_cardpan);
            holder.channelIdView = convertView.findViewById(R.id.tvChannerId);
            holder.serialView = convertView.findViewById(R.id.tvSerial);
            holder.panView = convertView.findViewById(R.id.tvCardpan);
            holder.frozenModeView = convertView.findViewById(R.id.tvfrozenMode);

            holder.addDateView = convertView.findViewById(R.id.tvaddDate);
            holder.frozenReasonView = convertView.findViewById(R.id.tvfrozenReason);
            holder.issueRemarkView = convertView.findViewById(R.id.tvissueRemark);
            holder.auditInfoView = convertView.findViewById(R.id.tvauditInfoType);
            holder.auditStatusView = convertView.findViewById(R.id.tvauditStatus);
            holder.remarkView = convertView.findViewById(R.id.tvremark);
            holder.actionButton = convertView.findViewById(R.id.btn_click);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the record is cast back before binding.
        bindView((FreezeRecordBean)getItem(position), holder);

        return convertView;
    }
    @SuppressLint("ResourceAsColor")
    private void bindView(FreezeRecordBean record, ViewHolder holder) {
        // Modes "0" and "1" are pre-freezes that show the serial and card number rows; the switch
        // needs a non-null mode.
        switch (record.getFrozenMode()) {
            case "0":
                holder.cardPanLayout.setVisibility(View.VISIBLE);
                holder.serialLayout.setVisibility(View.VISIBLE);
                holder.serialView.setText(record.getSerial());
                holder.panView.setText(record.getPan());
                holder.frozenModeView.setText("商户预冻结");
                break;
            case "1":
                holder.cardPanLayout.setVisibility(View.VISIBLE);
                holder.serialLayout.setVisibility(View.VISIBLE);
                holder.serialView.setText(record.getSerial());
                holder.panView.setText(record.getPan());
                holder.frozenModeView.setText("银联风险预冻结");
                break;
            // Modes "2" and "3" freeze by settlement or transaction state, so the serial and card
            // number rows are hidden rather than filled.
            case "2":
                holder.cardPanLayout.setVisibility(View.GONE);
                holder.serialLayout.setVisibility(View.GONE);
                holder.frozenModeView.setText("结算状态冻结");
                break;
            case "3":
                holder.cardPanLayout.setVisibility(View.GONE);
                holder.serialLayout.setVisibility(View.GONE);
                holder.frozenModeView.setText("交易状态冻结");
                break;
        }

        // Audit status drives the action button: "0" offers unfreezing, "2" offers resubmission
        // and shows the rejection remark, while "1" and "3" hide the button because review is
        // pending or has passed.
        switch (record.getAuditStatus()) {
            case "0":
                holder.auditStatusView.setText("待提交");
                holder.remarkLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("解冻");
                break;
            case "1":
                holder.auditStatusView.setText("审核中");
                holder.remarkLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                break;
            // Only the rejected state shows the remark row, so the other branches hide it to clear
            // a row reused from a rejected record.
            case "2":
                holder.auditStatusView.setText("审核驳回");
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("重新提交");
                holder.remarkLayout.setVisibility(View.VISIBLE);
                holder.remarkView.setText(record.getRemark());
                break;
            case "3":
                holder.auditStatusView.setText("审核通过");
                holder.remarkLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                break;
        }

        // Each code from "1" to "5" maps to one required document label followed by a comma, and
        // unknown codes are skipped; the audit info string must be non-null for split.
        String[] auditInfos = record.getAuditInfoType().split(",");
        StringBuffer sb = new StringBuffer();
        for (String s : auditInfos) {
            if (s.equals("1")) {
                sb.append("持卡人承认交易说明,");
            } else if (s.equals("2")) {
                sb.append("交易卡正面,");
            } else if (s.equals("3")) {
                sb.append("身份证正面,");
            } else if (s.equals("4")) {
                sb.append("完成交易服务凭证,");
            } else if (s.equals("5")) {
                sb.append("商户场景图,");
            }
        }
        holder.channelIdView .setText(record.getChannelId());
        // 去掉末尾多余的逗号
        holder.auditInfoView.setText(sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "");
        holder.addDateView.setText(record.getAddDate());
        holder.frozenReasonView.setText(record.getFrozenReason());
        holder.issueRemarkView.setText(record.getIssueRemark());

        // The listener is set on every bind, so it opens the unfreeze screen for the record
        // currently shown in the row.
        holder.actionButton.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putSerializable("freezeInfo", record);
            Intent intent = new Intent(context, UnfreezeAct.class);
            intent.putExtras(extras);
            context.startActivity(intent);
        });
    }

    static class ViewHolder {
        LinearLayout serialLayout;
        LinearLayout remarkLayout;
        LinearLayout cardPanLayout;
        TextView channelIdView;
        TextView serialView;
        TextView panView;
        TextView frozenModeView;
        TextView addDateView;
        TextView frozenReasonView;
        TextView issueRemarkView;
        TextView auditInfoView;
        TextView auditStatusView;
        TextView remarkView;
        Button actionButton;
    }
    /**
     * Row ids are simply positions, so they change meaning when the list is replaced.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

}
