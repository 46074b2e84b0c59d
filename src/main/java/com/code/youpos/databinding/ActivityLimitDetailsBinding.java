/*
 * The binding of layout activity_limit_details (the merchant's transaction limits), as the
 * data-binding compiler would declare it: the views others may reach and the bound
 * MerchantLimitBean. ActivityLimitDetailsBindingImpl holds the other limit texts itself.
 */
package com.code.youpos.databinding;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.code.youpos.common.bean.MerchantLimitBean;
import com.code.youpos.ui.view.TopView;

public abstract class ActivityLimitDetailsBinding extends ViewDataBinding {

    @NonNull
    public final TableRow gridlayout;
    @NonNull
    public final TopView topView;
    /** Card (POS) and QR code limits, per day and per month. */
    @NonNull
    public final TextView tvDPosLimit;
    @NonNull
    public final TextView tvDQrcodeLimit;
    @NonNull
    public final TextView tvMPosLimit;
    @NonNull
    public final TextView tvMQrcodeLimit;

    @Nullable
    protected MerchantLimitBean mMerchantLimit;

    protected ActivityLimitDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TableRow gridlayout, TopView topView, TextView tvDPosLimit, TextView tvDQrcodeLimit, TextView tvMPosLimit,
            TextView tvMQrcodeLimit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gridlayout = gridlayout;
        this.topView = topView;
        this.tvDPosLimit = tvDPosLimit;
        this.tvDQrcodeLimit = tvDQrcodeLimit;
        this.tvMPosLimit = tvMPosLimit;
        this.tvMQrcodeLimit = tvMQrcodeLimit;
    }

    public abstract void setMerchantLimit(@Nullable MerchantLimitBean merchantLimit);
}
