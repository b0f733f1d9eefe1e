/*
 * Holds helpers used by the bridge code. They read the stored user id and token from MkUtil and
 * send a JSON answer with code, data and msg to a page function through quickCallJs. They also
 * detect an HTTP proxy from system properties, and check or open usage access so they can sum
 * today's foreground time of a package.
 */
package com.renlezo.shuiyu.utils

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import com.renlezo.shuiyu.view.x5.X5WebView
import org.json.JSONObject
import java.util.Calendar

object AppUtils {

    /**
     * 是否设置了网络代理
     */
    fun isWifiProxy(context: Context): Boolean {
        val proxyAddress = System.getProperty("http.proxyHost")
        val proxyPort = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        // A host with no parsable port counts as no proxy, as does a missing host.
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1
    }

    fun getUserId(): String {
        // MkUtil returns "" for a missing key, so an unset id also gives "".
        return MkUtil.getString("sp.user_id") ?: ""
    }

    fun getToken(): String {
        return MkUtil.getString("sp.access_token") ?: ""
    }

    /**
     * 回调给H5，JSON 与 JsInterface.getCallbackBean 相同
     */
    fun postCallback(webView: X5WebView, method: String, code: Int, data: String, msg: String) {
        val bean = JSONObject()
        bean.put("code", code)
        bean.put("data", data)
        // A message containing that resolver error text is replaced by a fixed network-error
        // message; other messages pass through unchanged.
        if (msg.contains("Unable to resolve host")) {
            bean.put("msg", "网络连接异常！")
        } else {
            bean.put("msg", msg)
        }
        webView.quickCallJs(method, bean.toString())
    }

    /**
     * 跳转到“有权查看使用情况的应用”设置页
     */
    fun openUsageSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    /**
     * 是否已获得使用情况访问权限
     */
    @Suppress("DEPRECATION")
    fun isGrantedUsagePermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
        // including MODE_DEFAULT, counts as not granted.
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            context.applicationInfo.uid,
            context.packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * 今天（零点到现在）该应用在前台的总时长（毫秒）；没有记录为 0，无权限或读取失败为 -1
     */
    fun getTimePkgUsed(context: Context, pkg: String): Long {
        if (!isGrantedUsagePermission(context)) {
            return -1
        }
        return try {
            val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val calendar = Calendar.getInstance()
            val end = calendar.timeInMillis
            // Clearing these fields moves start to local midnight today; at 14:30 the window
            // covers the last 14.5 hours.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val start = calendar.timeInMillis
            // Every returned entry for pkg is summed, and an empty list gives 0.
            manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end)
                .filter { it.packageName == pkg }
                .sumOf { it.totalTimeInForeground }
        } catch (e: Exception) {
            -1
        }
    }
}
