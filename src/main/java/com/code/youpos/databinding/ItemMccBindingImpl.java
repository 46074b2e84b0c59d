/*
 * Shows the MCC name of one MerchantMCC in a row's text view. setMerchantMCC or setVariable stores
 * the item, sets dirty bit 0x1 and schedules a rebind, while invalidateAll sets bit 0x2.
 * executeBindings reads and clears the flags under the lock, then writes the name when either bit
 * is set.
 */
package com.code.youpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemMccBindingImpl extends ItemMccBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The id-only divider view takes slot 2, after the root in slot 0 and tvName in slot 1,
        // which is why mapBindings is given an array size of 3.
        sViewsWithIds.put(com.code.ldposyou.R.id.line, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemMccBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemMccBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only accepted variable; other ids return false, and a value of another type
        // fails the cast.
        if (1 == variableId) {
            setMerchantMCC((com.code.youpos.common.bean.MerchantMCC) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMerchantMCC(@Nullable com.code.youpos.common.bean.MerchantMCC MerchantMCC) {
        // Stored before the bit is set, so the pass that consumes bit 0x1 sees this item. A null
        // item is accepted; it leaves the name null, which empties the text on the next pass.
        this.mMerchantMCC = MerchantMCC;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and cleared together, so a later setter call is not lost but triggers its own
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String merchantMCCMccName = null;
        com.code.youpos.common.bean.MerchantMCC merchantMCC = mMerchantMCC;

        // Mask 0x3 is the item bit 0x1 plus the full-refresh bit 0x2.
        if ((dirtyFlags & 0x3L) != 0) {



                if (merchantMCC != null) {
                    merchantMCCMccName = merchantMCC.getMccName();
                }


        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText only touches tvName when the name differs from the
            // text it already shows.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, merchantMCCMccName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
