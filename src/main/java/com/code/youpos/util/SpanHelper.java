package com.code.youpos.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.code.youpos.common.base.AppConstants;
import com.code.youpos.ui.activity.h5.HtmlViewActivity;

/** Coloured, resized and clickable parts of a TextView's text. */
public class SpanHelper {

    private SpanHelper() {
    }

    /** Colours the characters from start to end (exclusive) with colorInt. */
    public static void setColorSpan(Context context, TextView textView, int start, int end, int colorInt) {
        setSpan(textView, start, end, new ForegroundColorSpan(colorInt));
    }

    /** Applies span to the characters from start to end (exclusive); an out-of-range part is skipped. */
    public static void setSpan(TextView textView, int start, int end, Object span) {
        CharSequence text = textView.getText();
        if (start < 0 || end > text.length() || start >= end) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Turns the agreement titles after prefix in the text, such as "我已阅读并同意《商户服务协议》
     * 《隐私政策》", into links in colorRes that open the agreement page: a title naming 隐私 opens
     * the privacy policy, any other the merchant service agreement. Without 《》 titles the whole
     * rest of the text is one link to the service agreement.
     */
    public static void setClickableSpan(final TextView textView, String prefix, int colorRes) {
        String text = textView.getText().toString();
        int from = prefix != null && text.startsWith(prefix) ? prefix.length() : 0;
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        SpannableString spannable = new SpannableString(text);
        boolean linked = false;
        int open = text.indexOf('《', from);
        while (open >= 0) {
            int close = text.indexOf('》', open);
            if (close < 0) {
                break;
            }
            String title = text.substring(open + 1, close);
            spannable.setSpan(agreementLink(title, color), open, close + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linked = true;
            open = text.indexOf('《', close);
        }
        if (!linked && from < text.length()) {
            spannable.setSpan(agreementLink(text.substring(from), color), from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private static ClickableSpan agreementLink(final String title, final int color) {
        final String url = title.contains("隐私") ? AppConstants.privacyPolicyUrl : AppConstants.merchantAgreementUrl;
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(widget.getContext(), HtmlViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        };
    }
}
