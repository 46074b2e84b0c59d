/*
 * Fills seven TextViews of a fee-details screen from one MerchantFeeBean, joining each rate with
 * label and symbol strings from resources. The constructor maps the inflated view tree into an
 * array, hands the views to the base class by slot, clears their binding tags and marks everything
 * dirty with invalidateAll. setMerchantFee or setVariable stores the bean, sets dirty bit 0x1 and
 * schedules a rebind. executeBindings later takes and clears the flags under the object's lock,
 * builds the strings and pushes them to the views. Bit 0x2 comes only from invalidateAll, and
 * either bit triggers a full rebuild because every text depends on the same bean.
 */
package com.code.youpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.code.ldposyou.R;

public class ActivityFeeDetailsBindingImpl extends ActivityFeeDetailsBinding  {

    /**
     * Stays null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no bound expression, keyed by resource id with the slot each
        // takes in the bindings array. Slots 8 to 20 follow the root in slot 0 and the seven bound
        // views in slots 1 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.code.ldposyou.R.id.top_view, 8);
        sViewsWithIds.put(com.code.ldposyou.R.id.tv_t_card, 9);
        sViewsWithIds.put(com.code.ldposyou.R.id.tv_t_union, 10);
        sViewsWithIds.put(com.code.ldposyou.R.id.tv_t_code, 11);
        sViewsWithIds.put(com.code.ldposyou.R.id.view, 12);
        sViewsWithIds.put(com.code.ldposyou.R.id.tv_t_title, 13);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView7, 14);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView8, 15);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView10, 16);
        sViewsWithIds.put(com.code.ldposyou.R.id.view2, 17);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView11, 18);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView12, 19);
        sViewsWithIds.put(com.code.ldposyou.R.id.textView13, 20);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * The 21 passed to mapBindings is the array size: root slot 0, seven bound text views in 1 to
     * 7 and the 13 id-only views in 8 to 20. Adding a view to the layout needs a matching change
     * here and in the index table.
     */
    public ActivityFeeDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast picks a view by its slot, and the arguments follow the base class constructor's
     * order, so the indices are not in sequence. The 0 after root is the count of observable
     * fields, which matches the empty onFieldChange.
     */
    private ActivityFeeDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[7]
            , (com.code.youpos.ui.view.TopView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[17]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags of the root and each bound view drops the markers mapBindings used to
        // find them, so the views keep no stale tag.
        this.mboundView0.setTag(null);
        this.cardTransFeeView.setTag(null);
        this.creditCardFeeView.setTag(null);
        this.debitCardFeeView.setTag(null);
        this.creditCardFeeView2.setTag(null);
        this.debitCardFeeView2.setTag(null);
        this.creditCardFeeView3.setTag(null);
        this.settleFeeView.setTag(null);
        // setRootTag records this binding on the root view; invalidateAll then forces a first
        // pass, so the texts are filled even if no bean is ever set.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 is the full-refresh bit, and when the constructor
                // calls this it also replaces the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no child bindings, pending work is just a dirty bit that executeBindings has not
        // yet consumed.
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
        // Id 1 is the only variable this layout accepts. A value of another type fails the cast
        // with ClassCastException, and any other id returns false with nothing changed.
        if (1 == variableId) {
            setMerchantFee((com.code.youpos.common.bean.MerchantFeeBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMerchantFee(@Nullable com.code.youpos.common.bean.MerchantFeeBean MerchantFee) {
        // The bean is stored before its bit is set, so any pass that consumes bit 0x1 reads the
        // new bean. A null bean is accepted, and rebinding with it leaves every rate null.
        this.mMerchantFee = MerchantFee;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners registered on this binding hear that property 1 changed. requestRebind then
        // schedules executeBindings instead of running it here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing reaches this switch and the method
        // always reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means a setter call that lands
            // afterwards sets a fresh bit and schedules a fresh rebind, rather than being wiped
            // out by this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.code.youpos.common.bean.MerchantFeeBean merchantFee = mMerchantFee;
        java.lang.String merchantFeeYcFreeFeeRate = null;
        java.lang.String merchantFeeDFeeRate = null;
        java.lang.String merchantFeeYdFreeFeeRate = null;
        java.lang.String merchantFeeCFeeRate = null;
        java.lang.String merchantFeeD0SingleCashDrawal = null;
        java.lang.String merchantFeeD0FeeRate = null;
        java.lang.Integer merchantFeeDFeeMax = null;
        java.lang.String cardTransFeeText = null;
        java.lang.String creditCardFeeText = null;
        java.lang.String debitCardFeeText = null;
        java.lang.String creditCardFeeText2 = null;
        java.lang.String debitCardFeeText2 = null;
        java.lang.String creditCardFeeText3 = null;
        java.lang.String settleFeeText = null;

        // Mask 0x3 covers both the bean bit 0x1 and the full-refresh bit 0x2.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null bean every rate stays null. The string concatenation below then
                // writes the word null between label and symbol, and the formatted strings receive
                // null as their argument.
                if (merchantFee != null) {
                    merchantFeeYcFreeFeeRate = merchantFee.getYcFreeFeeRate();
                    merchantFeeDFeeRate = merchantFee.getDFeeRate();
                    merchantFeeYdFreeFeeRate = merchantFee.getYdFreeFeeRate();
                    merchantFeeCFeeRate = merchantFee.getCFeeRate();
                    merchantFeeDFeeMax = merchantFee.getDFeeMax();
                    merchantFeeD0SingleCashDrawal = merchantFee.getD0SingleCashDrawal();
                    merchantFeeD0FeeRate = merchantFee.getD0FeeRate();
                }

                // each line is label + rate + symbol, the card transfer and settle lines add a second part
                creditCardFeeText = creditCardFeeView.getResources().getString(R.string.credircard) + merchantFeeCFeeRate + creditCardFeeView.getResources().getString(R.string.symbol);
                // Both debit lines use YdFreeFeeRate, and the second and third credit lines both
                // use YcFreeFeeRate, while the first credit line uses CFeeRate. For a CFeeRate of
                // 0.60, the first credit text is the credircard string, then 0.60, then the symbol
                // string.
                debitCardFeeText = debitCardFeeView.getResources().getString(R.string.debitcard) + merchantFeeYdFreeFeeRate + debitCardFeeView.getResources().getString(R.string.symbol);
                debitCardFeeText2 = debitCardFeeView2.getResources().getString(R.string.debitcard) + merchantFeeYdFreeFeeRate + debitCardFeeView2.getResources().getString(R.string.symbol);
                creditCardFeeText2 = creditCardFeeView2.getResources().getString(R.string.credircard) + merchantFeeYcFreeFeeRate + creditCardFeeView2.getResources().getString(R.string.symbol);
                creditCardFeeText3 = creditCardFeeView3.getResources().getString(R.string.credircard) + merchantFeeYcFreeFeeRate + creditCardFeeView3.getResources().getString(R.string.symbol);
                // Unlike the plain lines, the rate is passed to getString as a format argument.
                // For a DFeeRate of 0.50 and a DFeeMax of 20, the text is cardtrans_fee formatted
                // with 0.50, then the symbol string, then cardtrans_fee2 formatted with 20. The
                // settle line below does the same with D0FeeRate and D0SingleCashDrawal.
                cardTransFeeText = cardTransFeeView.getResources().getString(R.string.cardtrans_fee, merchantFeeDFeeRate) + cardTransFeeView.getResources().getString(R.string.symbol) + cardTransFeeView.getResources().getString(R.string.cardtrans_fee2, merchantFeeDFeeMax);
                settleFeeText = settleFeeView.getResources().getString(R.string.settlefee, merchantFeeD0FeeRate) + settleFeeView.getResources().getString(R.string.symbol) + settleFeeView.getResources().getString(R.string.settlefee2, merchantFeeD0SingleCashDrawal);
        }
        // Views are written under the same mask the strings were built under, so a pass with no
        // relevant bit touches no view.
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText compares the new text with the current one and leaves
            // the view alone when they match.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardTransFeeView, cardTransFeeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creditCardFeeView, creditCardFeeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.debitCardFeeView, debitCardFeeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creditCardFeeView2, creditCardFeeText2);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.debitCardFeeView2, debitCardFeeText2);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creditCardFeeView3, creditCardFeeText3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settleFeeView, settleFeeText);

        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
