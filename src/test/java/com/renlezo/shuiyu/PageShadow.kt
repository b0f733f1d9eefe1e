package com.renlezo.shuiyu

import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Stands in for the page: keeps every script that X5WebView.quickCallJs evaluates, so that a test
 * reads each answer the bridge sent, in order.
 */
@Implements(WebView::class)
class PageShadow : ShadowWebView() {

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        scripts.add(script)
    }

    companion object {
        val scripts = mutableListOf<String>()

        /** The {"code","data","msg"} answers sent to the page function [method]. */
        fun answersTo(method: String): List<JSONObject> = scripts
            .filter { it.startsWith("$method(") }
            .map { JSONObject(JSONTokener(it.substring(method.length + 1, it.length - 1)).nextValue() as String) }
    }
}
