/*
 * The binding of layout item_bank (one bank row of the bank type picker), as the data-binding
 * compiler would declare it: the row's name view and the bound BankType.
 */
package com.code.youpos.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.code.youpos.common.bean.BankType;

public abstract class ItemBankBinding extends ViewDataBinding {

    /** Shows the bank's name. */
    @NonNull
    public final TextView tvName;

    @Nullable
    protected BankType mBankType;

    protected ItemBankBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvName = tvName;
    }
}
