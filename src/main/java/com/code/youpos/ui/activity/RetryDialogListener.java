/*
 * Handles the retry dialog shown after repeated key-fetch failures: the left button asks the
 * welcome activity to fetch the client key again, and the right button closes every activity and
 * exits.
 */
package com.code.youpos.ui.activity;

import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.ui.view.dialog.ConfirmDialog;

class RetryDialogListener implements ConfirmDialog.ConfirmDialogListener {
    final WelcomeActivity activity;

    RetryDialogListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public void onRightClick() {
        ActivityManager.getInstance().finishAllActivities();
        ActivityManager.getInstance().exitApp(activity.getApplication());
    }

    @Override
    public void onLeftClick() {
        this.activity.fetchClientPrivateKey();
    }
}
