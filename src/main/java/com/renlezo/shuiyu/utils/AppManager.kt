/*
 * Keeps a stack of live activities, added and removed by BaseActivity, so code elsewhere can find
 * an open screen by class name.
 */
package com.renlezo.shuiyu.utils

import android.app.Activity
import java.util.Stack

/**
 * The stack of open screens.
 */
class AppManager private constructor() {

    /**
     * When several instances of one class are open, findActivity returns the one added earliest.
     */
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * 按类名查找已打开的Activity
     */
    fun findActivity(className: String): Activity? =
        activityStack.firstOrNull { it.javaClass.name == className }

    companion object {
        val appManager: AppManager? by lazy { AppManager() }
    }
}
