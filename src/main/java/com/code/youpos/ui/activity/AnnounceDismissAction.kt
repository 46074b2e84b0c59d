/*
 * Records the announcement's id under "announcedId" when its button is clicked, so MainActivity
 * skips that announcement afterwards.
 */
package com.code.youpos.ui.activity

import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.AnnounceInfo
import com.code.youpos.ui.view.dialog.AnnounceDialog

class AnnounceDismissAction(private val info: AnnounceInfo) : AnnounceDialog.OnButtonClickListener {
    override fun onClick() {
        ChanJetApplication.storage.putString("announcedId", info.id)
    }
}
