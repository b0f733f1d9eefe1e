/*
 * Stores strings and longs in the private "mk_util" SharedPreferences file. Writes use apply, so
 * they return before reaching disk, while later reads see the new values at once.
 */
package com.renlezo.shuiyu.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlezo.shuiyu.MyProApp

/**
 * 本地键值存储，基于 MyProApp.CONTEXT 的一个 SharedPreferences 文件。
 */
object MkUtil {

    // 每次都从当前 CONTEXT 取，不缓存实例。
    private val prefs: SharedPreferences
        get() = MyProApp.CONTEXT.getSharedPreferences("mk_util", Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * 没有存过时返回 ""
     */
    fun getString(key: String): String? {
        return prefs.getString(key, "")
    }

    /**
     * 没有存过时返回 0
     */
    fun getLong(key: String): Long? {
        // A key stored as a string makes getLong throw ClassCastException.
        return prefs.getLong(key, 0L)
    }
}
