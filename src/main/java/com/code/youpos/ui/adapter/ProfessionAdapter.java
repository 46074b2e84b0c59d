package com.code.youpos.ui.adapter;

import android.content.Context;

import com.code.youpos.common.bean.Profession;

import java.util.List;

/** Occupations of the profession picker; nothing is selected until setData or setSelectedPosition says so. */
public class ProfessionAdapter extends PickerAdapter<Profession> {

    public ProfessionAdapter(Context context, List<Profession> items) {
        super(context, items, -1);
    }

    @Override
    protected String label(Profession item) {
        return item.getName();
    }
}
