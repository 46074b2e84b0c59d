package com.code.youpos.ui.view;

import android.view.View;

/**
 * A click listener whose subclasses handle clicks in onViewClick. It is a View.OnClickListener,
 * so it can be given to setOnClickListener as well as to TopView.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
