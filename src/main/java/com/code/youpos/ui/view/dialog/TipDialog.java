package com.code.youpos.ui.view.dialog;

import android.content.Context;

/**
 * A tip with a confirming button (and, when its text is given, a cancelling one); the
 * confirming button tells the listener.
 */
public class TipDialog extends ConfirmDialog {

    public interface ConfirmListener {
        void onClick();
    }

    public TipDialog(Context context, CharSequence title, CharSequence message, CharSequence cancelText,
                     CharSequence confirmText, int confirmColor, final ConfirmListener listener) {
        super(context, title, message, cancelText, confirmText, confirmColor, onRightOnly(() -> {
            if (listener != null) {
                listener.onClick();
            }
        }));
        setCanceledOnTouchOutside(false);
    }
}
