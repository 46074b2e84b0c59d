/*
 * Shows channel report entries as rows with merchant name, channel merchant number, report state,
 * a channel label, and either the failure reason or the authorization status. For a successfully
 * reported entry that is not yet authorized, a link button appears that renders the entry's auth
 * link as a QR code in a dialog, prompting the user to scan it with the app named by promptLabel.
 * setReports swaps the list and redraws.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.ChannelReportBean;
import com.code.youpos.util.DialogUtils;
import com.code.youpos.ui.activity.scan.QrCodeEncoder;

import java.util.List;

public class ChannelReportAdapter extends BaseAdapter {
    private List<ChannelReportBean> reports;
    private Context context;
    private LayoutInflater inflater;
    //扫码提示中要打开的应用名称
    private String promptLabel;

    public ChannelReportAdapter(Context context, List<ChannelReportBean> reports, String prompt) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.reports = reports;
        this.promptLabel = prompt;
    }
    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_channelreport, null);
            holder = new ViewHolder();
            holder.channelName = convertView.findViewById(R.id.channelName);
            holder.channelNo = convertView.findViewById(R.id.channelNo);
            holder.authStatus = convertView.findViewById(R.id.authStatus);
            holder.messageTitle = convertView.findViewById(R.id.tv_msg_title);
            holder.valueView = convertView.findViewById(R.id.tvValue);
            holder.channelView = convertView.findViewById(R.id.tvChannel);
            holder.linkButton = convertView.findViewById(R.id.link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        bindView((ChannelReportBean)getItem(position), holder);
        return convertView;
    }

    private void bindView(final ChannelReportBean report, ViewHolder holder) {
        holder.channelName.setText(report.getMerName());
        holder.channelNo.setText(report.getChannelMerno());
        // The state must be non-null, since it is compared with equals and switched on; the auth
        // status must be non-null whenever the state is not "3".
        holder.authStatus.setText(getStateText(report.getState()));
        //需要处理风控待认证
        if(report.getState().equals("2") && report.getAuthStatus().equals("0")) {
            holder.linkButton.setVisibility(View.VISIBLE);
        } else {
            holder.linkButton.setVisibility(View.GONE);
        }
        // Only enter type "3" is labeled as the new channel; any other value, including null,
        // shows "--".
        if("3".equals(report.getEnterType())) {
            holder.channelView.setText("新通道");
        } else {
            holder.channelView.setText("--");
        }

        // State "3" switches the title to the failure-reason label and shows the remark; every
        // other state shows the authorization status text.
        switch (report.getState()) {
            case "3":
                holder.messageTitle.setText("报备失败原因");
                holder.valueView.setText(report.getRemark());
                break;
            default:
                holder.messageTitle.setText("授权状态");
                holder.valueView.setText(getAuthStatusText(report.getAuthStatus()));
                break;
        }
        holder.linkButton.setOnClickListener(v -> {
            // Encodes the auth link into a 480 by 480 bitmap on each click and passes it to the
            // image dialog together with the scan prompt.
            Bitmap bitmap = QrCodeEncoder.createQrCode(report.getAuthLink(), 480, 480, null);
            DialogUtils.showImageDialog(context, bitmap, "打开"+promptLabel+"扫一扫，开通授权", null);
        });
    }

    /**
     * Maps state codes "0" to "4" to their report-state labels and anything else to "--".
     */
    private String getStateText(String state) {
        if(state.equals("0")) {
            return "未报备";
        } else if(state.equals("1")) {
            return "报备中";
        } else if(state.equals("2")) {
            return "报备成功";
        } else if(state.equals("3")) {
            return "报备失败";
        } else if(state.equals("4")) {
            return "已停用";
        } else {
            return "--";
        }
    }

    /**
     * Only "0" and "1" have labels; other codes show "--".
     */
    private String getAuthStatusText(String authStatus) {
        if(authStatus.equals("0")) {
            return "未授权";
        } else if(authStatus.equals("1")) {
            return "已授权";
        } else {
            return "--";
        }
    }

    static class ViewHolder {
        TextView channelName;
        TextView channelNo;

        TextView authStatus;
        TextView messageTitle;
        TextView valueView;
        TextView channelView;
        Button linkButton;
    }


    public void setReports(List<ChannelReportBean> reps) {
        this.reports = reps;
        notifyDataSetChanged();
    }
}
