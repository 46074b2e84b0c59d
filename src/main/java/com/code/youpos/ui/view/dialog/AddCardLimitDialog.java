package com.code.youpos.ui.view.dialog;

import android.content.Context;

/** Suggests adding a credit card to raise the trading limits; confirming tells the listener. */
public class AddCardLimitDialog extends ConfirmDialog {

    public interface ActionDialogListener {
        void onClick();
    }

    public AddCardLimitDialog(Context context, final ActionDialogListener listener) {
        super(context, "温馨提示", "您还未添加信用卡，添加并认证本人名下的信用卡可提高交易限额。", "暂不添加", "立即添加", 0,
                onRightOnly(() -> {
                    if (listener != null) {
                        listener.onClick();
                    }
                }));
        setCanceledOnTouchOutside(false);
    }
}
