package com.code.youpos.ui.view.DefineKeyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A password field for the secure CustomKeyboard. The real password is kept in passes; the field
 * itself shows one mask character per password character, so getText() never holds the
 * password. Every edit of the field (a key of CustomKeyboard, or text set with setText) is
 * mirrored into passes and then masked again. The content is not kept across a re-created
 * screen.
 */
public class SelfEditText extends EditText {

    private static final char MASK = '•';

    private StringBuilder passes;
    /** True while this class writes the mask, so the edit is not mirrored into passes. */
    private boolean writingMask;
    private boolean maskPending;

    public SelfEditText(Context context) {
        this(context, null);
    }

    public SelfEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SelfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensurePasses();
        // The system keyboard never opens for this field; typing goes through CustomKeyboard.
        setShowSoftInputOnFocus(false);
        setSaveEnabled(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (writingMask) {
                    return;
                }
                int from = Math.min(start, passes.length());
                int to = Math.min(start + before, passes.length());
                passes.replace(from, to, s.subSequence(start, start + count).toString());
                maskPending = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (maskPending) {
                    maskPending = false;
                    writingMask = true;
                    try {
                        s.replace(0, s.length(), mask());
                    } finally {
                        writingMask = false;
                    }
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (writingMask || passes == null) {
            // The TextView constructor sets the text before this class has set up its fields.
            super.setText(text, type);
            return;
        }
        passes.setLength(0);
        if (text != null) {
            passes.append(text);
        }
        writeMask(type);
    }

    /** The password typed so far. */
    public String getPasses() {
        return passes.toString();
    }

    /**
     * Replaces the password from the given position on with the given text; setPasses(0, s)
     * makes s the whole password.
     */
    public void setPasses(int start, String text) {
        passes.setLength(Math.max(0, Math.min(start, passes.length())));
        if (text != null) {
            passes.append(text);
        }
        writeMask(BufferType.EDITABLE);
    }

    /** Empties the password and the field. */
    public void clearPasses() {
        passes.setLength(0);
        writeMask(BufferType.EDITABLE);
    }

    private void ensurePasses() {
        if (passes == null) {
            passes = new StringBuilder();
            // Whatever the layout put in the field becomes the password.
            CharSequence initial = getText();
            if (!TextUtils.isEmpty(initial)) {
                passes.append(initial);
                writeMask(BufferType.EDITABLE);
            }
        }
    }

    private String mask() {
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < passes.length(); i++) {
            mask.append(MASK);
        }
        return mask.toString();
    }

    private void writeMask(BufferType type) {
        String mask = mask();
        if (!TextUtils.equals(getText(), mask)) {
            writingMask = true;
            try {
                super.setText(mask, type);
            } finally {
                writingMask = false;
            }
        }
        setSelection(getText().length());
    }
}
