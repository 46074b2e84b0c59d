/*
 * Wraps ConfirmDialog with fixed text and the theme's button colour. onRightOnly routes only the
 * right button to the listener, so cancel just closes the dialog.
 */
package com.code.youpos.ui.view.dialog;

import android.content.Context;

/** Offers to open UnionPay QR collection; confirming tells the listener. */
public class OpenUnionPayDialog extends ConfirmDialog {

    public interface ActionDialogListener {
        void onClick();
    }

    public OpenUnionPayDialog(Context context, final ActionDialogListener listener) {
        super(context, "温馨提示", "您还未开通银联扫码收款功能，是否立即开通？", "取消", "立即开通", 0,
                onRightOnly(() -> {
                    if (listener != null) {
                        listener.onClick();
                    }
                }));
        // A tap outside does not close it, but back still cancels it.
        setCanceledOnTouchOutside(false);
    }
}
