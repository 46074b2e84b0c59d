/*
 * Shows the name of one BankType in a row of layout item_bank, the way ItemMccBindingImpl does
 * for an MCC row: variable 1 is the bank, slot 0 the root and slot 1 the name view (tagged
 * "binding_1"). setBankType or setVariable stores the bank, sets dirty bit 0x1 and schedules a
 * rebind; invalidateAll sets bit 0x2. executeBindings writes the name when either bit is set.
 */
package com.code.youpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.code.youpos.common.bean.BankType;

public class ItemBankBindingImpl extends ItemBankBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ItemBankBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ItemBankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[1]);
        root.setTag(null);
        this.tvName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (1 == variableId) {
            setBankType((BankType) variable);
            return true;
        }
        return false;
    }

    public void setBankType(@Nullable BankType bankType) {
        this.mBankType = bankType;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BankType bankType = mBankType;
        String bankTypeTypeName = null;
        if ((dirtyFlags & 0x3L) != 0) {
            if (bankType != null) {
                bankTypeTypeName = bankType.getTypeName();
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, bankTypeTypeName);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
