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

/**
 * Runs block on a click unless it comes within [time] milliseconds of the last accepted one;
 * the block form of setSafeOnClickListener.
 */
fun <T : View> T.clickWithTrigger(time: Long = 2000, block: (T) -> Unit) {
    setSafeOnClickListener(View.OnClickListener { block(this) }, time)
}

/** The click-throttle helpers above in static form, for callers that pass the view. */
object ClickUtils {

    /** The time of the last accepted click on view; 0 when there was none. */
    @JvmStatic
    fun getClickTime(view: View): Long = view.getClickTime()

    @JvmStatic
    fun setClickTime(view: View, time: Long) = view.setClickTime(time)

    @JvmStatic
    @JvmOverloads
    fun setSafeOnClickListener(view: View, onClickListener: View.OnClickListener, time: Long = 2000) =
        view.setSafeOnClickListener(onClickListener, time)
}
