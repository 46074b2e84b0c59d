/*
 * Shows service fee orders in a RecyclerView. setDataList and clearData change the adapter's own
 * list and redraw. onBindViewHolder writes each row's order number, amount and status text. A row
 * tap reports the row's current position to the listener given to setOnItemClickListener.
 * getDataList returns that same internal list, so edits made through it are drawn only after a
 * later notify.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.Servicefee;
import com.code.youpos.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's service fee orders: order number, amount and state. A tap on a row goes to the
 * OnItemClickListener with its position.
 */
public class ServicefeeAdapter extends RecyclerView.Adapter<ServicefeeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<Servicefee> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ServicefeeAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the orders shown. */
    public void setDataList(List<Servicefee> orders) {
        // Copies the orders into the adapter's own list, so later changes to the caller's list do
        // not reach the rows; a null list throws at addAll.
        dataList.clear();
        dataList.addAll(orders);
        notifyDataSetChanged();
    }

    /** The orders shown; the adapter's own list. */
    public List<Servicefee> getDataList() {
        return dataList;
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_servicefee, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Servicefee order = dataList.get(position);
        holder.orderNo.setText(order.getServiceOrderNo());
        holder.amount.setText("￥" + StringUtils.formatAmount(order.getServiceAmt()));
        holder.status.setText(statusText(order.getOrderStatus()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, because
                // rows can move after binding. NO_POSITION means the row is leaving or the data
                // was just replaced, and such taps are dropped.
                int current = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Only "2" (已支付) and "4" (已关闭) have their own text; any other code, null included, shows as
     * 待支付.
     */
    private static String statusText(String orderStatus) {
        if ("2".equals(orderStatus)) {
            return "已支付";
        } else if ("4".equals(orderStatus)) {
            return "已关闭";
        }
        return "待支付";
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView orderNo;
        final TextView amount;
        final TextView status;

        Holder(View itemView) {
            super(itemView);
            orderNo = itemView.findViewById(R.id.order_no);
            amount = itemView.findViewById(R.id.order_amount);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
