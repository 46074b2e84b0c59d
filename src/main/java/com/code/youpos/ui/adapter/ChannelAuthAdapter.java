/*
 * Lists ChannelAuth entries as card rows showing the bank icon and name and a masked number taken
 * from the screen number, with alternating gradient backgrounds. getView creates or reuses a row
 * and its ViewHolder, then bindView fills it in; setAuths replaces the list held by the adapter.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.ChannelAuth;
import com.code.youpos.util.BankIconUtil;

import java.util.List;

public class ChannelAuthAdapter extends BaseAdapter {
    private List<ChannelAuth> auths;
    private LayoutInflater inflater;
    public ChannelAuthAdapter(Context context, List<ChannelAuth> auths) {
        inflater = LayoutInflater.from(context);
        this.auths = auths;
    }

    @Override
    public int getCount() {
        return auths.size();
    }

    @Override
    public Object getItem(int position) {
        return auths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.items_channel_auth, null);
            holder = new ViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.root_view);
            holder.rankIcon = convertView.findViewById(R.id.rank_icon);
            holder.blankName = convertView.findViewById(R.id.blank_name);
            holder.cardName = convertView.findViewById(R.id.card_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // getItem returns Object, so the cast relies on the list holding only ChannelAuth entries.
        bindView((ChannelAuth)getItem(position), holder, position);
        return convertView;
    }

    private void bindView(ChannelAuth auth, ViewHolder holder, int position) {
        holder.blankName.setText(auth.getBankName());
        // Keeps the last four characters of the screen number, so "1234567890" is shown as three
        // masked groups followed by "7890"; the screen number needs at least four characters.
        holder.cardName.setText("****　****　****　" + auth.getScreenNum().substring(auth.getScreenNum().length() -4));

        holder.rankIcon.setImageResource(BankIconUtil.getBankIcon(auth.getBankName()));
        
        // Alternates backgrounds by row parity: position 0 uses the first gradient, position 1 the
        // second, position 2 the first again.
        switch(position % 2) {
            case 0:
                holder.rootLayout.setBackgroundResource(R.drawable.gradient_bank1_bg);
                break;
            case 1:
                holder.rootLayout.setBackgroundResource(R.drawable.gradient_bank2_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the views found on inflation so reused rows skip repeated findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout rootLayout;
        ImageView rankIcon;
        TextView blankName;
        TextView cardName;
    }

    public interface AuthClickListener {

    }

    public void setOnItemClickListener(AuthClickListener listener) {

    }
    public void setAuths(List<ChannelAuth> auths) {
        this.auths = auths;
    }
}
