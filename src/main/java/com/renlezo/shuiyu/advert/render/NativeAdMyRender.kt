/*
 * Gives the ad SDK a self-rendered native ad layout. createView inflates layout_native_ad and sets
 * its minimum height from height in dp. renderAdView then fills the title, description and
 * call-to-action texts of that view from the ad data.
 */
package com.renlezo.shuiyu.advert.render

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renlezo.shuiyu.R
import com.windmill.sdk.natives.WMNativeAdData
import com.windmill.sdk.natives.WMNativeAdRender

/**
 * 自渲染信息流广告的视图：标题、描述、按钮文字和“广告”标识，最小高度为 height (dp)。
 */
class NativeAdMyRender(private val height: Int) : WMNativeAdRender<WMNativeAdData> {

    override fun createView(context: Context, adPatternType: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, null, false)
        // Converts dp to px: a height of 100 at density 2.75 gives 275 px, truncated by toInt.
        view.minimumHeight = (height * context.resources.displayMetrics.density).toInt()
        return view
    }

    override fun renderAdView(view: View, adData: WMNativeAdData) {
        view.findViewById<TextView>(R.id.native_ad_title).text = adData.title
        view.findViewById<TextView>(R.id.native_ad_desc).text = adData.desc
        view.findViewById<TextView>(R.id.native_ad_cta).text = adData.ctaText
    }
}
