package com.renlezo.shuiyu.view.x5

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * The page's WebView (the system WebView: no X5 core is bundled), with JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    /**
     * Calls the page function [method] with [info] as its one string argument, on the UI thread.
     */
    fun quickCallJs(method: String, info: String) {
        post { evaluateJavascript("$method(${JSONObject.quote(info)})", null) }
    }
}
