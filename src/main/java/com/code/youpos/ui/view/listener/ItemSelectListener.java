package com.code.youpos.ui.view.listener;

/** Hears which item was picked in a list dialog. */
public interface ItemSelectListener<T> {

    void onItemSelected(T item);
}
