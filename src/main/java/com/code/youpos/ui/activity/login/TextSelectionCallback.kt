package com.code.youpos.ui.activity.login

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Selection action mode of the password field: returning false from onCreateActionMode cancels
 * it, so no copy, cut or paste menu appears.
 */
class TextSelectionCallback : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }
}
