/*
 * Builds the announcement as a platform alert dialog whose message goes through
 * ConfirmDialog.styled, so text with HTML tags is shown styled. Only the positive button reaches
 * the caller's listener.
 */
package com.code.youpos.ui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Shows an announcement. Its button (e.g. "不再提示") tells the listener; "关闭" or back only
 * closes it.
 */
public class AnnounceDialog extends AlertDialog {

    public interface OnButtonClickListener {
        void onClick();
    }

    public AnnounceDialog(Context context, CharSequence title, CharSequence content, CharSequence buttonText,
                          final OnButtonClickListener listener) {
        super(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(ConfirmDialog.styled(content));
        setCanceledOnTouchOutside(false);
        // The empty handler still closes the dialog, because AlertDialog dismisses itself after
        // any button click.
        setButton(BUTTON_NEGATIVE, "关闭", (dialog, which) -> {
        });
        setButton(BUTTON_POSITIVE, buttonText, (dialog, which) -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }
}
