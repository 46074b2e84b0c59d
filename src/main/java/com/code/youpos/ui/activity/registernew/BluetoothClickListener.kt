package com.code.youpos.ui.activity.registernew

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * The Bluetooth button of OpenJiaoyiAct: opens the system Bluetooth settings, where the user
 * connects the terminal. Clicks that come within interval milliseconds of the last one recorded
 * for view are ignored; Checkable views always pass.
 */
class BluetoothClickListener(private val view: View, private val interval: Long) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            view.context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }
}
