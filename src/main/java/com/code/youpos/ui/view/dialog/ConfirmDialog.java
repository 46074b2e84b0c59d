package com.code.youpos.ui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;

import java.util.regex.Pattern;

/**
 * A dialog with a title, a message (simple HTML such as &lt;font color&gt; is shown styled) and a
 * left and a right button; a button whose text is empty is left out. The right button may have
 * its own text colour (0 keeps the theme's).
 */
public class ConfirmDialog extends AlertDialog {

    /** Hears which of the two buttons was pressed. */
    public interface ConfirmDialogListener {
        void onRightClick();

        void onLeftClick();
    }

    /** Hears the right (confirming) button only. */
    public interface ActionDialogListener {
        void onClick();
    }

    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    private final int rightColor;

    public ConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence leftText,
                         CharSequence rightText, int rightColor, final ConfirmDialogListener listener) {
        super(context);
        this.rightColor = rightColor;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(styled(message));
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
        Button right = getButton(BUTTON_POSITIVE);
        if (right != null && rightColor != 0) {
            right.setTextColor(rightColor);
        }
    }

    /** A listener for a dialog whose right button alone does something: it runs onRight. */
    static ConfirmDialogListener onRightOnly(Runnable onRight) {
        return new ConfirmDialogListener() {
            @Override
            public void onRightClick() {
                onRight.run();
            }

            @Override
            public void onLeftClick() {
            }
        };
    }

    /** Text with HTML tags is turned into styled text; other text is kept as it is. */
    static CharSequence styled(CharSequence text) {
        if (text == null) {
            return "";
        }
        if (HTML_TAG.matcher(text).find()) {
            String html = text.toString().replace("\n", "<br>");
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        }
        return text;
    }
}
