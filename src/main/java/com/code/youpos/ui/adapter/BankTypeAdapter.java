/*
 * Labels each bank type row of a PickerAdapter with its type name; the base class inflates the
 * rows and colours the selected one.
 */
package com.code.youpos.ui.adapter;

import android.content.Context;

import com.code.youpos.common.bean.BankType;

import java.util.List;

/** Bank types of the bank picker. */
public class BankTypeAdapter extends PickerAdapter<BankType> {

    public BankTypeAdapter(Context context, List<BankType> items, int selectedPosition) {
        super(context, items, selectedPosition);
    }

    @Override
    protected String label(BankType item) {
        return item.getTypeName();
    }
}
