/*
 * The binding of layout activity_fee_details (the merchant's fee rates), as the data-binding
 * compiler would declare it: the layout's views in the order of its constructor and the bound
 * MerchantFeeBean. ActivityFeeDetailsBindingImpl fills the seven fee texts.
 */
package com.code.youpos.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.code.youpos.common.bean.MerchantFeeBean;
import com.code.youpos.ui.view.TopView;

/**
 * Every view field is final and set once by the constructor, so the views found when the layout is
 * bound stay the same for the binding's whole life.
 */
public abstract class ActivityFeeDetailsBinding extends ViewDataBinding {

    /** The bound fee texts (slots 1 to 7). */
    @NonNull
    public final TextView cardTransFeeView;
    @NonNull
    public final TextView creditCardFeeView;
    @NonNull
    public final TextView debitCardFeeView;
    @NonNull
    public final TextView creditCardFeeView2;
    @NonNull
    public final TextView debitCardFeeView2;
    @NonNull
    public final TextView creditCardFeeView3;
    @NonNull
    public final TextView settleFeeView;

    /** Views found by id. */
    @NonNull
    public final TextView textView10;
    @NonNull
    public final TextView textView11;
    @NonNull
    public final TextView textView12;
    /**
     * Despite its name, textView13 is a LinearLayout; casting it to TextView would throw.
     */
    @NonNull
    public final LinearLayout textView13;
    @NonNull
    public final TextView textView7;
    @NonNull
    public final TextView textView8;
    @NonNull
    public final TopView topView;
    @NonNull
    public final TextView tvTCard;
    @NonNull
    public final TextView tvTCode;
    @NonNull
    public final TextView tvTTitle;
    @NonNull
    public final TextView tvTUnion;
    @NonNull
    public final View view;
    @NonNull
    public final View view2;

    /**
     * mMerchantFee stays null until setMerchantFee stores a bean, so code that reads it must
     * handle null.
     */
    @Nullable
    protected MerchantFeeBean mMerchantFee;

    /**
     * The parameter order is the layout's order, not the order the fields are declared in. A
     * subclass must pass views in exactly this order; swapping two TextView arguments still
     * compiles but binds the wrong views.
     */
    protected ActivityFeeDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TextView cardTransFeeView, TextView textView10, TextView textView11, TextView textView12,
            LinearLayout textView13, TextView creditCardFeeView, TextView debitCardFeeView,
            TextView creditCardFeeView2, TextView debitCardFeeView2, TextView creditCardFeeView3,
            TextView textView7, TextView textView8, TextView settleFeeView, TopView topView, TextView tvTCard,
            TextView tvTCode, TextView tvTTitle, TextView tvTUnion, View view, View view2) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.cardTransFeeView = cardTransFeeView;
        this.textView10 = textView10;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.creditCardFeeView = creditCardFeeView;
        this.debitCardFeeView = debitCardFeeView;
        this.creditCardFeeView2 = creditCardFeeView2;
        this.debitCardFeeView2 = debitCardFeeView2;
        this.creditCardFeeView3 = creditCardFeeView3;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.settleFeeView = settleFeeView;
        this.topView = topView;
        this.tvTCard = tvTCard;
        this.tvTCode = tvTCode;
        this.tvTTitle = tvTTitle;
        this.tvTUnion = tvTUnion;
        this.view = view;
        this.view2 = view2;
    }

    /**
     * ActivityFeeDetailsBindingImpl implements this: it stores the bean and schedules the rebind
     * that fills the seven fee texts; null is allowed.
     */
    public abstract void setMerchantFee(@Nullable MerchantFeeBean merchantFee);
}
