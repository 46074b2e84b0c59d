/*
 * Binds a list of UndersignCardPack entries to bank card rows showing bank icon and name, card
 * type, and a masked card number, with alternating background gradients. getView inflates or
 * reuses a row, then bindView fills it; the delete button of each row reports its position to a
 * CardItemClickListener registered with setOnItemClickListener. The delete button is hidden for
 * cards whose status is "1".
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
import com.code.youpos.common.bean.UndersignCardPack;
import com.code.youpos.util.BankIconUtil;
import com.code.youpos.util.StringUtils;

import java.util.List;

public class CardAdapter extends BaseAdapter {
    private List<UndersignCardPack> cards;
    private LayoutInflater inflater;
    /**
     * Receives delete-button clicks; it may stay null, in which case clicks do nothing.
     */
    private CardItemClickListener itemClickListener;

    public CardAdapter(Context context, List<UndersignCardPack> cards) {
        inflater = LayoutInflater.from(context);
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_bank_card_manger, null);
            holder = new ViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.root_view);
            holder.rankIcon = convertView.findViewById(R.id.rank_icon);
            holder.blankName = convertView.findViewById(R.id.blank_name);
            holder.cardType = convertView.findViewById(R.id.card_type);
            holder.cardNumber = convertView.findViewById(R.id.card_name);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView((UndersignCardPack) getItem(position), holder, position);
        return convertView;
    }

    private void bindView(final UndersignCardPack pack, ViewHolder holder, final int position) {
        // Visibility is set in both branches so a recycled row does not keep the state of the card
        // it showed before.
        if(!StringUtils.isEmpty(pack.getCardStatus())&&pack.getCardStatus().equals("1")) {
            holder.deleteButton.setVisibility(View.GONE);
        }else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.blankName.setText(pack.getBankName());
        // Shows only the last four characters after three masked groups, so "6222021234567890"
        // yields "7890"; the card number must be non-null with at least four characters for
        // substring to succeed.
        holder.cardNumber.setText("****　****　****　"
                + pack.getCardNo().substring(pack.getCardNo().length() - 4));
        holder.cardType.setText(getCardTypeText(pack.getCardType()));

        holder.rankIcon.setImageResource(BankIconUtil.getBankIcon(pack.getBankName()));

        // Even positions get the first gradient and odd positions the second, e.g. position 3
        // gives 3 % 2 = 1 and the second gradient; the default branch is not reached for
        // non-negative positions.
        switch (position % 2) {
            case 0:
                holder.rootLayout.setBackgroundResource(R.drawable.gradient_bank1_bg);
                break;
            case 1:
                holder.rootLayout.setBackgroundResource(R.drawable.gradient_bank2_bg);
                break;
            default:
                break;
        }
        // The lambda captures the position of this bind, so a reused row reports the position it
        // was last bound to.
        holder.deleteButton.setOnClickListener(v->{
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * Maps "1" to the credit card label and "0" to the savings card label; null, empty or any
     * other code gives an empty string.
     */
    private String getCardTypeText(String cardType) {
        if (StringUtils.isEmpty(cardType)) {
            return "";
        } else {
            if (cardType.equals("1")) {
                return "信用卡";
            } else if (cardType.equals("0")) {
                return "储蓄卡";
            } else {
                return "";
            }
        }
    }

    static class ViewHolder {
        RelativeLayout rootLayout;
        ImageView rankIcon;
        TextView blankName;
        TextView cardType;
        TextView cardNumber;
        TextView deleteButton;
    }

    public interface CardItemClickListener {
        void onItemClick(int position);
    }

    public interface CardSignClickListener {
    }

    public void setOnItemSignClickListener(CardSignClickListener listener) {

    }

    public void setOnItemClickListener(CardItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCards(List<UndersignCardPack> cards) {
        this.cards = cards;
    }
}
