/*
 * Fills the text views of a merchant limit screen from one MerchantLimitBean, running every limit
 * through BankIconUtil.formatLimit before display. The constructor maps 32 view slots, passes six
 * views to the base class and keeps 25 bound text views as fields, then clears their tags and
 * calls invalidateAll. setMerchantLimit stores the bean, sets bit 0x1 and schedules a rebind,
 * while invalidateAll sets bit 0x4. When either bit is set, executeBindings takes and clears the
 * flags under the lock, reads all 29 limits and formats them. It then prefixes four of them with
 * day or month labels and writes each to its view.
 */
package com.code.youpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.code.ldposyou.R;

public class ActivityLimitDetailsBindingImpl extends ActivityLimitDetailsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the title bar and the table row are id-only views. They take the last slots, 30 and
        // 31, after the root in slot 0 and the 29 bound text views in slots 1 to 29.
        sViewsWithIds.put(com.code.ldposyou.R.id.top_view, 30);
        sViewsWithIds.put(com.code.ldposyou.R.id.gridlayout, 31);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each bound text view is named after the MerchantLimitBean getter whose value it shows; the
     * constructor takes it from its slot in the bindings array.
     */
    @NonNull
    private final android.widget.TextView dDLimitView;
    @NonNull
    private final android.widget.TextView dMLimitView;
    @NonNull
    private final android.widget.TextView cPLimitView;
    @NonNull
    private final android.widget.TextView mobilePayLimitView;
    @NonNull
    private final android.widget.TextView dMobilePayLimitView;
    @NonNull
    private final android.widget.TextView mMobilePayLimitView;
    @NonNull
    private final android.widget.TextView mobilePayLimitPView;
    @NonNull
    private final android.widget.TextView dMobilePayLimitPView;
    @NonNull
    private final android.widget.TextView mMobilePayLimitPView;
    @NonNull
    private final android.widget.TextView ycLimitView;
    @NonNull
    private final android.widget.TextView dYcLimitView;
    @NonNull
    private final android.widget.TextView mYcLimitView;
    @NonNull
    private final android.widget.TextView bbLimitView;
    @NonNull
    private final android.widget.TextView dBbLimitView;
    @NonNull
    private final android.widget.TextView mBbLimitView;
    /**
     * These three fields and the seven after them are bound views that only this class holds.
     * Slots 27 to 29 go to the three here, and slots 3 to 9 to the seven below.
     */
    @NonNull
    private final android.widget.TextView wxLimitView;
    @NonNull
    private final android.widget.TextView dWxLimitView;
    @NonNull
    private final android.widget.TextView mWxLimitView;
    @NonNull
    private final android.widget.TextView dPLimitMView;
    @NonNull
    private final android.widget.TextView dDLimitMView;
    @NonNull
    private final android.widget.TextView dMLimitMView;
    @NonNull
    private final android.widget.TextView cPLimitMView;
    @NonNull
    private final android.widget.TextView cDLimitMView;
    @NonNull
    private final android.widget.TextView cMLimitMView;
    @NonNull
    private final android.widget.TextView dPLimitView;

    /**
     * 32 is the root plus 29 bound views plus the two id-only views. A view added to the layout
     * with a bound expression or an id needs the size, the index table and the constructor changed
     * together.
     */
    public ActivityLimitDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ActivityLimitDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, so slots 31 and 30 come first
        // and the four remaining text views use slots 19, 1, 20 and 2. The 0 is the count of
        // observable fields, which matches the empty onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.TableRow) bindings[31]
            , (com.code.youpos.ui.view.TopView) bindings[30]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Every bound view, including the four held by the base class, has its tag cleared, so the
        // binding marker read by mapBindings does not stay on the view.
        this.mboundView0.setTag(null);
        this.dDLimitView = (android.widget.TextView) bindings[10];
        this.dDLimitView.setTag(null);
        this.dMLimitView = (android.widget.TextView) bindings[11];
        this.dMLimitView.setTag(null);
        this.cPLimitView = (android.widget.TextView) bindings[12];
        this.cPLimitView.setTag(null);
        this.mobilePayLimitView = (android.widget.TextView) bindings[13];
        this.mobilePayLimitView.setTag(null);
        this.dMobilePayLimitView = (android.widget.TextView) bindings[14];
        this.dMobilePayLimitView.setTag(null);
        this.mMobilePayLimitView = (android.widget.TextView) bindings[15];
        this.mMobilePayLimitView.setTag(null);
        this.mobilePayLimitPView = (android.widget.TextView) bindings[16];
        this.mobilePayLimitPView.setTag(null);
        this.dMobilePayLimitPView = (android.widget.TextView) bindings[17];
        this.dMobilePayLimitPView.setTag(null);
        this.mMobilePayLimitPView = (android.widget.TextView) bindings[18];
        this.mMobilePayLimitPView.setTag(null);
        this.ycLimitView = (android.widget.TextView) bindings[21];
        this.ycLimitView.setTag(null);
        this.dYcLimitView = (android.widget.TextView) bindings[22];
        this.dYcLimitView.setTag(null);
        this.mYcLimitView = (android.widget.TextView) bindings[23];
        this.mYcLimitView.setTag(null);
        this.bbLimitView = (android.widget.TextView) bindings[24];
        this.bbLimitView.setTag(null);
        this.dBbLimitView = (android.widget.TextView) bindings[25];
        this.dBbLimitView.setTag(null);
        this.mBbLimitView = (android.widget.TextView) bindings[26];
        this.mBbLimitView.setTag(null);
        this.wxLimitView = (android.widget.TextView) bindings[27];
        this.wxLimitView.setTag(null);
        this.dWxLimitView = (android.widget.TextView) bindings[28];
        this.dWxLimitView.setTag(null);
        this.mWxLimitView = (android.widget.TextView) bindings[29];
        this.mWxLimitView.setTag(null);
        this.dPLimitMView = (android.widget.TextView) bindings[3];
        this.dPLimitMView.setTag(null);
        this.dDLimitMView = (android.widget.TextView) bindings[4];
        this.dDLimitMView.setTag(null);
        this.dMLimitMView = (android.widget.TextView) bindings[5];
        this.dMLimitMView.setTag(null);
        this.cPLimitMView = (android.widget.TextView) bindings[6];
        this.cPLimitMView.setTag(null);
        this.cDLimitMView = (android.widget.TextView) bindings[7];
        this.cDLimitMView.setTag(null);
        this.cMLimitMView = (android.widget.TextView) bindings[8];
        this.cMLimitMView.setTag(null);
        this.dPLimitView = (android.widget.TextView) bindings[9];
        this.dPLimitView.setTag(null);
        this.tvDQrcodeLimit.setTag(null);
        this.tvDPosLimit.setTag(null);
        this.tvMQrcodeLimit.setTag(null);
        this.tvMPosLimit.setTag(null);
        // setRootTag records this binding on the root; invalidateAll then forces a first pass,
        // which fills every view even if no bean is set.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-refresh bit here. When the constructor calls this, the
                // assignment also replaces the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no child bindings, so only this object's own flags count as pending work.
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
        // Id 1 sets the limit bean and id 2 is routed to setMerchantInformation; any other id
        // returns false. A value of the wrong type fails the cast.
        if (1 == variableId) {
            setMerchantLimit((com.code.youpos.common.bean.MerchantLimitBean) variable);
        }
        else if (2 == variableId) {
            setMerchantInformation((com.code.youpos.common.bean.MerchantInformation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMerchantLimit(@Nullable com.code.youpos.common.bean.MerchantLimitBean MerchantLimit) {
        // Stored before bit 0x1 is set, so a pass that consumes the bit reads this bean. A null
        // bean is accepted, and rebinding then passes null limits to formatLimit.
        this.mMerchantLimit = MerchantLimit;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on this binding hear that property 1 changed. The rebind is scheduled rather
        // than run here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setMerchantInformation(@Nullable com.code.youpos.common.bean.MerchantInformation MerchantInformation) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so the switch has no cases and the method always
        // reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed in one locked step. A setter call arriving afterwards
            // therefore sets a new bit and a new rebind instead of being erased by this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The bean is read once into a local, so every getter below works on the same object even
        // if a setter replaces the field during the pass.
        com.code.youpos.common.bean.MerchantLimitBean merchantLimit = mMerchantLimit;
        // All 29 locals start null and stay null when the bean is null. Each is then reused in
        // place: first for the raw value, then for the formatted value and, for four of them, for
        // the labelled text.
        java.lang.String merchantLimitMQrcodeLimit = null;
        java.lang.String merchantLimitMBbLimit = null;
        java.lang.String merchantLimitDDLimit = null;
        java.lang.String merchantLimitCMLimitM = null;
        java.lang.String merchantLimitMobilePayLimit = null;
        java.lang.String merchantLimitDYcLimit = null;
        java.lang.String merchantLimitDMobilePayLimitP = null;
        java.lang.String merchantLimitMMobilePayLimitP = null;
        java.lang.String merchantLimitDMobilePayLimit = null;
        java.lang.String merchantLimitDDLimitM = null;
        java.lang.String merchantLimitDPLimit = null;
        java.lang.String merchantLimitMPosLimit = null;
        java.lang.String merchantLimitDWxLimit = null;
        java.lang.String merchantLimitCPLimit = null;
        java.lang.String merchantLimitDBbLimit = null;
        java.lang.String merchantLimitDQrcodeLimit = null;
        java.lang.String merchantLimitDPLimitM = null;
        java.lang.String merchantLimitCDLimitM = null;
        java.lang.String merchantLimitYcLimit = null;
        java.lang.String merchantLimitDPosLimit = null;
        java.lang.String merchantLimitCPLimitM = null;
        java.lang.String merchantLimitMobilePayLimitP = null;
        java.lang.String merchantLimitWxLimit = null;
        java.lang.String merchantLimitDMLimit = null;
        java.lang.String merchantLimitMMobilePayLimit = null;
        java.lang.String merchantLimitMWxLimit = null;
        java.lang.String merchantLimitMYcLimit = null;
        java.lang.String merchantLimitBbLimit = null;
        java.lang.String merchantLimitDMLimitM = null;

        // Mask 0x5 is the bean bit 0x1 together with the full-refresh bit 0x4.
        if ((dirtyFlags & 0x5L) != 0) {


                // Each getter feeds the view of matching name, for example getWxLimit, getDWxLimit
                // and getMWxLimit fill wxLimitView, dWxLimitView and mWxLimitView.
                if (merchantLimit != null) {
                    merchantLimitMQrcodeLimit = merchantLimit.getMQrcodeLimit();
                    merchantLimitMBbLimit = merchantLimit.getMBbLimit();
                    merchantLimitDDLimit = merchantLimit.getDDLimit();
                    merchantLimitCMLimitM = merchantLimit.getCMLimitM();
                    merchantLimitMobilePayLimit = merchantLimit.getMobilePayLimit();
                    merchantLimitDYcLimit = merchantLimit.getDYcLimit();
                    merchantLimitDMobilePayLimitP = merchantLimit.getDMobilePayLimitP();
                    merchantLimitMMobilePayLimitP = merchantLimit.getMMobilePayLimitP();
                    merchantLimitDMobilePayLimit = merchantLimit.getDMobilePayLimit();
                    merchantLimitDDLimitM = merchantLimit.getDDLimitM();
                    merchantLimitDPLimit = merchantLimit.getDPLimit();
                    merchantLimitMPosLimit = merchantLimit.getMPosLimit();
                    merchantLimitDWxLimit = merchantLimit.getDWxLimit();
                    merchantLimitCPLimit = merchantLimit.getCPLimit();
                    merchantLimitDBbLimit = merchantLimit.getDBbLimit();
                    merchantLimitDQrcodeLimit = merchantLimit.getDQrcodeLimit();
                    merchantLimitDPLimitM = merchantLimit.getDPLimitM();
                    merchantLimitCDLimitM = merchantLimit.getCDLimitM();
                    merchantLimitYcLimit = merchantLimit.getYcLimit();
                    merchantLimitDPosLimit = merchantLimit.getDPosLimit();
                    merchantLimitCPLimitM = merchantLimit.getCPLimitM();
                    merchantLimitMobilePayLimitP = merchantLimit.getMobilePayLimitP();
                    merchantLimitWxLimit = merchantLimit.getWxLimit();
                    merchantLimitDMLimit = merchantLimit.getDMLimit();
                    merchantLimitMMobilePayLimit = merchantLimit.getMMobilePayLimit();
                    merchantLimitMWxLimit = merchantLimit.getMWxLimit();
                    merchantLimitMYcLimit = merchantLimit.getMYcLimit();
                    merchantLimitBbLimit = merchantLimit.getBbLimit();
                    merchantLimitDMLimitM = merchantLimit.getDMLimitM();
                }


                // every limit is formatted once before display
                merchantLimitMWxLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMWxLimit);
                // formatLimit runs on all 29 values whether or not the bean was null, so on a pass
                // without a bean it receives null for each one.
                merchantLimitDPLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDPLimitM);
                merchantLimitDWxLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDWxLimit);
                merchantLimitMMobilePayLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMMobilePayLimit);
                merchantLimitCMLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitCMLimitM);
                merchantLimitDMLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDMLimit);
                merchantLimitDMobilePayLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDMobilePayLimit);
                merchantLimitCPLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitCPLimit);
                merchantLimitMQrcodeLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMQrcodeLimit);
                merchantLimitCPLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitCPLimitM);
                merchantLimitDPosLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDPosLimit);
                merchantLimitDMLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDMLimitM);
                merchantLimitMobilePayLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMobilePayLimit);
                merchantLimitMBbLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMBbLimit);
                merchantLimitMYcLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMYcLimit);
                merchantLimitDMobilePayLimitP = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDMobilePayLimitP);
                merchantLimitWxLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitWxLimit);
                merchantLimitMMobilePayLimitP = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMMobilePayLimitP);
                merchantLimitMobilePayLimitP = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMobilePayLimitP);
                merchantLimitMPosLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitMPosLimit);
                merchantLimitDQrcodeLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDQrcodeLimit);
                merchantLimitDDLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDDLimitM);
                merchantLimitDBbLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDBbLimit);
                merchantLimitDYcLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDYcLimit);
                merchantLimitCDLimitM = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitCDLimitM);
                merchantLimitDPLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDPLimit);
                merchantLimitDDLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitDDLimit);
                merchantLimitYcLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitYcLimit);
                merchantLimitBbLimit = com.code.youpos.util.BankIconUtil.formatLimit(merchantLimitBbLimit);
        // Only these four values are labelled, and only after formatting: the limit_month or
        // limit_day string is prepended. If formatLimit returns F for MQrcodeLimit, the text
        // becomes the limit_month string followed by F. Moving this labelling above the formatting
        // would hand the label to formatLimit as well.
        merchantLimitMQrcodeLimit = tvMQrcodeLimit.getResources().getString(R.string.limit_month)+merchantLimitMQrcodeLimit;
        // The POS and QR code day values take limit_day and the month values take limit_month.
        // Each label is read through the resources of the view that will show it.
        merchantLimitDPosLimit = tvDPosLimit.getResources().getString(R.string.limit_day)+merchantLimitDPosLimit;
        merchantLimitMPosLimit = tvMPosLimit.getResources().getString(R.string.limit_month)+merchantLimitMPosLimit;
        merchantLimitDQrcodeLimit = tvDQrcodeLimit.getResources().getString(R.string.limit_day)+merchantLimitDQrcodeLimit;

        }
        // Views are written under the same mask, so a pass without bit 0x1 or 0x4 leaves every
        // text as it is.
        if ((dirtyFlags & 0x5L) != 0) {

            // TextViewBindingAdapter.setText skips a view whose current text already equals the
            // new value, so repeated passes with an unchanged bean do not reset the texts.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dDLimitView, merchantLimitDDLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dMLimitView, merchantLimitDMLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cPLimitView, merchantLimitCPLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mobilePayLimitView, merchantLimitMobilePayLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dMobilePayLimitView, merchantLimitDMobilePayLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mMobilePayLimitView, merchantLimitMMobilePayLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mobilePayLimitPView, merchantLimitMobilePayLimitP);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dMobilePayLimitPView, merchantLimitDMobilePayLimitP);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mMobilePayLimitPView, merchantLimitMMobilePayLimitP);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ycLimitView, merchantLimitYcLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dYcLimitView, merchantLimitDYcLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mYcLimitView, merchantLimitMYcLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bbLimitView, merchantLimitBbLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dBbLimitView, merchantLimitDBbLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mBbLimitView, merchantLimitMBbLimit);
            // The three Wx views and the seven after them are fields of this class too, named
            // like the ones above after the getter whose value they show.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wxLimitView, merchantLimitWxLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dWxLimitView, merchantLimitDWxLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mWxLimitView, merchantLimitMWxLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dPLimitMView, merchantLimitDPLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dDLimitMView, merchantLimitDDLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dMLimitMView, merchantLimitDMLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cPLimitMView, merchantLimitCPLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cDLimitMView, merchantLimitCDLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cMLimitMView, merchantLimitCMLimitM);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dPLimitView, merchantLimitDPLimit);
            // These four are the base-class views, and they receive the prefixed strings built
            // above, not the bare formatted limits.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDQrcodeLimit, merchantLimitDQrcodeLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDPosLimit, merchantLimitDPosLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMQrcodeLimit, merchantLimitMQrcodeLimit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMPosLimit, merchantLimitMPosLimit);

        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
