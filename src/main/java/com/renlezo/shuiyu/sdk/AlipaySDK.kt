/*
 * Runs Alipay payment and authorization calls, each on its own new thread, and posts the outcome
 * to the page function on the main looper.
 */
package com.renlezo.shuiyu.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.view.x5.X5WebView
import org.json.JSONObject

/**
 * 支付宝支付与授权：SDK 调用在子线程执行，结果回到主线程交给页面。
 * code 1 表示 resultStatus 为 9000，其余为 2；data 为 SDK 返回的 resultStatus、result、memo。
 */
object AlipaySDK {

    fun pay(activity: Activity, webView: X5WebView, orderInfo: String, method: String) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            postResult(webView, method, result, "支付")
        }.start()
    }

    fun aliPayAuth(activity: Activity, webView: X5WebView, authInfo: String, method: String) {
        Thread {
            val result = AuthTask(activity).authV2(authInfo, true)
            postResult(webView, method, result, "授权")
        }.start()
    }

    private fun postResult(webView: X5WebView, method: String, result: Map<String, String>?, action: String) {
        // A null result becomes "{}"; otherwise each map entry becomes a JSON field. For example,
        // a resultStatus of "6001" gives code 2 with "支付失败".
        val data = JSONObject(result ?: emptyMap<String, String>()).toString()
        val success = result?.get("resultStatus") == "9000"
        // Only the callback moves to the main thread; the JSON and the success flag are computed
        // on the worker thread.
        Handler(Looper.getMainLooper()).post {
            AppUtils.postCallback(webView, method, if (success) 1 else 2, data, if (success) "${action}成功" else "${action}失败")
        }
    }
}
