/*
 * Inspects the device environment: whether either of two listed framework classes can be loaded,
 * which accessibility services are enabled, and whether USB debugging is on. Each check only reads
 * system state and returns a plain value.
 */
package com.renlezo.shuiyu.utils.extension

import android.content.Context
import android.provider.Settings

/**
 * 设备环境检测
 */
object CheckPhoneState {

    /**
     * 是否装有 Xposed 框架
     */
    fun checkXposedExists(): Boolean {
        for (name in arrayOf(
            "de.robv.android.xposed.XposedHelpers",
            "de.robv.android.xposed.XposedBridge"
        )) {
            // Returns true on the first class found; any Throwable, such as
            // ClassNotFoundException, means that class is absent and the loop moves on.
            try {
                ClassLoader.getSystemClassLoader().loadClass(name)
                return true
            } catch (e: Throwable) {
            }
        }
        return false
    }

    /**
     * 已开启的无障碍服务，没有时返回 ""
     */
    fun isAccessibilityEnabled(context: Context): String {
        val resolver = context.contentResolver
        // When accessibility is off, the service list is not read, so any leftover setting string
        // is never returned.
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return ""
        }
        return Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
    }

    /**
     * 是否开启了 USB 调试
     */
    fun usbStatus(context: Context): Boolean {
        return Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0
    }
}
