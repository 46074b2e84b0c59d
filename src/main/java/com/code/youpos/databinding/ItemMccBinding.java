/*
 * The binding of layout item_mcc (one MCC row), as the data-binding compiler would declare it:
 * the row's views and the bound MerchantMCC. ItemMccBindingImpl fills the name.
 */
package com.code.youpos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.code.youpos.common.bean.MerchantMCC;

public abstract class ItemMccBinding extends ViewDataBinding {

    /** The divider under the row (id line). */
    @NonNull
    public final View line;

    /** Shows the MCC name. */
    @NonNull
    public final TextView tvName;

    @Nullable
    protected MerchantMCC mMerchantMCC;

    protected ItemMccBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            View line, TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.line = line;
        this.tvName = tvName;
    }
}
