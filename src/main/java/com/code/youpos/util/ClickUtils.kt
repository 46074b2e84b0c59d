package com.code.youpos.util

import android.view.View
import android.widget.Checkable

/**
 * Sets a click listener that ignores clicks coming within [time] milliseconds of the last
 * accepted one; checkable views are never throttled.
 */
fun <T : View> T.setSafeOnClickListener(onClickListener: View.OnClickListener, time: Long = 2000) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            // Checkable views always pass, so their toggle follows every tap. A view with no
            // stored time reads 0, so its first click is accepted.
            if (currentClickTime - getClickTime() > time || this@setSafeOnClickListener is Checkable) {
                setClickTime(currentClickTime)
                onClickListener.onClick(this@setSafeOnClickListener)
            }
        }
    })
}

// The view tag key 1766613352 holds the time of the last accepted click.
fun <T : View> T.setClickTime(time: Long) {
    setTag(1766613352, time)
}

fun <T : View> T.getClickTime(): Long {
    // A missing or non-Long tag counts as 0.
    return getTag(1766613352) as? Long ?: 0
}
