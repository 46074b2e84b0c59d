package com.code.youpos.ui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A dialog that must be answered with one of its two buttons (it cannot be cancelled), and
 * whose message can be tapped, e.g. to open the full text of a policy.
 */
public class PromptDialog extends AlertDialog {

    public interface DialogListener {
        void onRightClick();

        void onLeftClick();

        /** The message was tapped; the dialog stays open. */
        void onContentClick();
    }

    private final DialogListener listener;

    public PromptDialog(Context context, CharSequence title, CharSequence content, CharSequence leftText,
                        CharSequence rightText, final DialogListener listener) {
        super(context);
        this.listener = listener;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(ConfirmDialog.styled(content));
        setCancelable(false);
        if (!TextUtils.isEmpty(leftText)) {
            setButton(BUTTON_NEGATIVE, leftText, (dialog, which) -> {
                if (listener != null) {
                    listener.onLeftClick();
                }
            });
        }
        if (!TextUtils.isEmpty(rightText)) {
            setButton(BUTTON_POSITIVE, rightText, (dialog, which) -> {
                if (listener != null) {
                    listener.onRightClick();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = findViewById(android.R.id.message);
        if (message != null) {
            message.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onContentClick();
                }
            });
        }
    }
}
