/*
 * Labels each bank branch row of a PickerAdapter with its bank name; the base class inflates the
 * rows and colours the selected one.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;

import com.code.youpos.common.bean.SubBank;

import java.util.List;

/** Bank branches of the bank picker. */
public class SubBankAdapter extends PickerAdapter<SubBank> {

    public SubBankAdapter(Context context, List<SubBank> items, int selectedPosition) {
        super(context, items, selectedPosition);
    }

    @Override
    protected String label(SubBank item) {
        return item.getBankName();
    }
}
