package com.code.youpos.ui.activity.login

import com.code.youpos.ui.view.dialog.ConfirmDialog

/**
 * Confirm dialog listener that does nothing on click.
 */
internal object NoopConfirmListener : ConfirmDialog.ActionDialogListener {
    /**
     * Shared by the login error alert. Confirming runs no extra action.
     */
    override fun onClick() {}
}
