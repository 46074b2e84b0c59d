package com.code.youpos.ui.activity.register

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.code.youpos.util.DensityUtils

/** The common set-up of the app's scrolling lists and their pull-to-refresh layouts. */
object ListInitUtils {

    /** A vertical list. */
    @JvmStatic
    fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.setHasFixedSize(false)
    }

    /** Pull down to refresh and pull up to load more; more is loaded only on a pull. */
    @JvmStatic
    fun initRefreshLayout(refreshLayout: SmartRefreshLayout) {
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableAutoLoadMore(false)
    }
}

/** A gap of [heightDp] dp in [colorRes] between the rows of the list (not after the last). */
fun RecyclerView.addDivider(heightDp: Int, @ColorRes colorRes: Int) {
    val height = DensityUtils.dpToPx(context, heightDp.toFloat())
    val paint = Paint().apply { color = ContextCompat.getColor(context, colorRes) }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            outRect.set(0, 0, 0, if (position in 0 until count - 1) height else 0)
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                val count = parent.adapter?.itemCount ?: 0
                if (position in 0 until count - 1) {
                    canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                        (child.bottom + height).toFloat(), paint)
                }
            }
        }
    })
}
