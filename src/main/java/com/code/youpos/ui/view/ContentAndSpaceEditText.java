/*
 * An EditText for card numbers that accepts digits and spaces as keys. A TextWatcher rewrites the
 * content after every change into groups of four digits. The formatting flag stops the watcher
 * from reacting to its own rewrite. isBankCardValid checks the digits with the spaces removed and
 * shows a toast when they fail.
 */
package com.code.youpos.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * A bank card number field that shows the digits in groups of four ("6222 0212 3456 7890").
 * getText() holds the spaces; callers remove them before sending.
 */
public class ContentAndSpaceEditText extends EditText {

    private boolean formatting;

    public ContentAndSpaceEditText(Context context) {
        this(context, null);
    }

    public ContentAndSpaceEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ContentAndSpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.replace below fires afterTextChanged again; without this check the watcher
                // would call itself recursively.
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString());
                // Text that is already grouped is left alone, so an edit that keeps the grouping
                // causes no second change.
                if (!formatted.contentEquals(s)) {
                    formatting = true;
                    try {
                        s.replace(0, s.length(), formatted);
                    } finally {
                        // The finally block clears the flag even if replace throws; a flag left
                        // set would make every later change skip formatting.
                        formatting = false;
                    }
                }
            }
        });
    }

    /**
     * True when the field holds a card number of 15 to 19 digits; otherwise a toast asks for a
     * correct one.
     */
    public boolean isBankCardValid() {
        String digits = getText() == null ? "" : getText().toString().replace(" ", "");
        // Only digits are counted: 16 digits typed as "6222 0212 3456 7890" pass, and 14 or 20
        // digits fail.
        boolean valid = digits.matches("[0-9]{15,19}");
        if (!valid) {
            Toast.makeText(getContext(), digits.isEmpty() ? "请输入银行卡号" : "请输入正确的银行卡号",
                    Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Drops every non-digit, then puts a space before every fourth digit after the first:
     * "62220212345" gives "6222 0212 345". Empty input gives an empty string.
     */
    private static String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
