/*
 * Reads the screen size from the display metrics, in pixels or in rounded density-independent
 * pixels.
 */
package com.renlezo.shuiyu.utils

import android.app.Activity
import android.content.Context

/**
 * 屏幕尺寸工具
 */
object UIUtils {

    /**
     * 屏幕宽度（dp）
     */
    fun screenWidthAsIntDips(activity: Activity): Int {
        val metrics = activity.resources.displayMetrics
        // Adding 0.5 before toInt rounds: 1080 px at density 2.75 is 392.7, which gives 393 dp.
        return (metrics.widthPixels / metrics.density + 0.5f).toInt()
    }

    /**
     * 屏幕宽度（px）
     */
    fun getScreenWidthInPx(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 屏幕高度（px）
     */
    fun getScreenHeightInPx(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
