/*
 * Labels each merchant category row with its MCC name; PickerAdapter inflates the item_type_son
 * rows, keeps the selected position and colours that row.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;

import com.code.youpos.common.bean.MerchantMCC;

import java.util.List;

/** Merchant categories (MCC) of the MCC picker. */
public class MerchantMccAdapter extends PickerAdapter<MerchantMCC> {

    public MerchantMccAdapter(Context context, List<MerchantMCC> items, int selectedPosition) {
        super(context, items, selectedPosition);
    }

    @Override
    protected String label(MerchantMCC item) {
        return item.getMccName();
    }
}
