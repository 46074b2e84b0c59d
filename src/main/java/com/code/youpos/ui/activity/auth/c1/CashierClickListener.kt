/*
 * Uses the same throttled tap handling as the other photo listeners. An accepted tap sets
 * photoType 27, so the later upload shows in the inshouyintai view.
 */
package com.code.youpos.ui.activity.auth.c1

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

class CashierClickListener(
    private val view: View,
    private val interval: Long,
    private val activity:SupplementCredentialAct
) : View.OnClickListener {

    override fun onClick(v: View) {
        val nowTime = System.currentTimeMillis()
        // 图片不会连续点击
        if (nowTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, nowTime)
            activity.photoType = 27

            activity.ensurePermissions()
        }
    }
}
