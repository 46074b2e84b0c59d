/*
 * Builds a no-title dialog entirely in code: a rounded white card with a heading, the amount in
 * red, a 200dp square QR image, a hint and a close text, stacked top to bottom. The window
 * background is made transparent so only the rounded card shows. showDialog and dismissDialog
 * check isShowing first, so repeated calls do nothing extra.
 */
package com.code.youpos.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the amount and the QR code the payer scans to pay a service fee. */
public class PaymentQrDialog extends Dialog {

    public PaymentQrDialog(Context context, String amount, Bitmap qrCode) {
        super(context);
        // The no-title feature must be requested before setContentView further down, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(dp(10));
        root.setBackground(background);

        root.addView(text(context, "扫码支付服务费", 18, "#222222"), wrap());
        // A null amount shows only the currency sign instead of the word null.
        TextView amountView = text(context, "¥" + (amount == null ? "" : amount), 26, "#E60012");
        LinearLayout.LayoutParams amountParams = wrap();
        amountParams.topMargin = dp(12);
        root.addView(amountView, amountParams);

        ImageView qrView = new ImageView(context);
        // FIT_CENTER scales the bitmap to fit the 200dp square and keeps its aspect ratio. A null
        // bitmap leaves the square empty.
        qrView.setImageBitmap(qrCode);
        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(dp(200), dp(200));
        qrParams.topMargin = dp(12);
        root.addView(qrView, qrParams);

        LinearLayout.LayoutParams hintParams = wrap();
        hintParams.topMargin = dp(12);
        root.addView(text(context, "请使用云闪付或银行APP扫码支付", 14, "#666666"), hintParams);

        TextView close = text(context, "关闭", 16, "#222222");
        close.setPadding(dp(24), dp(10), dp(24), dp(10));
        // Only this text, or back, closes the dialog, because outside taps are turned off below.
        close.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams closeParams = wrap();
        closeParams.topMargin = dp(8);
        root.addView(close, closeParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Cancelable is left unchanged, so back still closes the dialog; only a tap outside is
        // ignored.
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOndismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    private TextView text(Context context, String value, float sp, String color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the context's resources, which are ready in the constructor once super has run. For
     * example, 20dp at density 3 gives 60px of padding.
     */
    private int dp(float value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
