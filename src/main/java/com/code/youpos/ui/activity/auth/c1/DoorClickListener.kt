/*
 * Accepts a tap if more than interval ms have passed since the last accepted tap, or if the view
 * is Checkable. An accepted tap sets photoType 101 and calls ensurePermissions.
 */
package com.code.youpos.ui.activity.auth.c1

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

class DoorClickListener(
    private val view: View,
    private val interval: Long,
    private val activity: SupplementCredentialAct
) : View.OnClickListener {
    override fun onClick(v: View) {
        val nowTime = System.currentTimeMillis()
        // 图片不会连续点击
        if (nowTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, nowTime)
            activity.photoType = 101
            activity.ensurePermissions()
        }
    }
}
