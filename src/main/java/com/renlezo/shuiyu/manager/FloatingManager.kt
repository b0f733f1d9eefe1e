/*
 * Shows and removes a single floating label on top of the current activity's decor view, placed at
 * its top-end corner. showAdFloating removes any previous label first, so at most one label is
 * tracked in floatView. dissAdFloating detaches the label from whatever parent holds it and
 * forgets it.
 */
package com.renlezo.shuiyu.manager

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renlezo.shuiyu.MyProApp

/**
 * 激励视频播放时盖在当前页面右上角的悬浮提示。
 */
object FloatingManager {
    private var floatView: TextView? = null

    fun showAdFloating() {
        // Nothing is shown when no activity is resumed.
        val activity = MyProApp.curActivity ?: return
        dissAdFloating()
        val density = activity.resources.displayMetrics.density
        val view = TextView(activity).apply {
            text = "试玩中"
            textSize = 13f
            setTextColor(Color.WHITE)
            setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 16 * density
            }
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        )
        // The margins are converted from dp to px: 60 dp from the top and 16 dp from the end edge.
        params.setMargins(0, (60 * density).toInt(), (16 * density).toInt(), 0)
        (activity.window.decorView as ViewGroup).addView(view, params)
        floatView = view
    }

    fun dissAdFloating() {
        floatView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        floatView = null
    }
}
