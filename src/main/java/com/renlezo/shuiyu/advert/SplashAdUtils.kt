/*
 * Loads and shows one splash ad into a given container through the WindMill SDK. The request
 * carries the stored user id plus the screen width and height in pixels. A listener created per
 * call forwards clicks to the caller. On a load failure, a present failure or a close, it drops
 * the stored ad and calls onNext. Each call replaces any earlier splashAd.
 */
package com.renlezo.shuiyu.advert

import android.app.Activity
import android.widget.FrameLayout
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo
import com.windmill.sdk.splash.IWMSplashEyeAd
import com.windmill.sdk.splash.WMSplashAd
import com.windmill.sdk.splash.WMSplashAdListener
import com.windmill.sdk.splash.WMSplashAdRequest
import com.renlezo.shuiyu.utils.MkUtil
import com.renlezo.shuiyu.utils.UIUtils

object SplashAdUtils {
    private var mCodeId = TB_Splash_Code
    private var splashAd: WMSplashAd? = null
    private var splashAdInfo:AdInfo?=null
    /**
     * Loads and shows the splash in the container in one step. The caller continues through onNext
     * after a load failure, a failure to present or after the ad closes.
     */
    fun loadSplashAd(activity: Activity, mSplashContainer: FrameLayout,onSplashListener: OnSplashListener?) {
        val options = mutableMapOf<String, Any?>()
        // The same stored user id is sent both as an option and as the request's user id argument.
        options.put("user_id", MkUtil.getString("sp.user_id").toString())
        options.put(
            "ad_key_width",
            UIUtils.getScreenWidthInPx(activity)
        )
        options.put(
            "ad_key_height",
            UIUtils.getScreenHeightInPx(activity)
        )
        val request =
            WMSplashAdRequest(mCodeId, MkUtil.getString("sp.user_id"), options)
        request.setDisableAutoHideAd(true)
        splashAd = WMSplashAd(activity, request, object : WMSplashAdListener {
            override fun onSplashAdSuccessPresent(winAdInfo: AdInfo?) {
                // Keeps the winning ad's info from the latest successful present.
                splashAdInfo = winAdInfo
            }

            override fun onSplashAdSuccessLoad(placementId: String) {}
            override fun onSplashAdFailToLoad(error: WindMillError?, placementId: String) {
                // Each path that ends the splash clears splashAd before handing control back
                // through onNext.
                splashAd = null
                onSplashListener?.onNext()
            }

            override fun onSplashAdFailToPresent(error: WindMillError?, placementId: String?) {
                splashAd = null
                onSplashListener?.onNext()
            }
            override fun onSplashAdClicked(winAdInfo: AdInfo?) {
                onSplashListener?.onClick()
            }

            override fun onSplashClosed(winAdInfo: AdInfo?, winSplashEyeAd: IWMSplashEyeAd?) {
                splashAd = null
                onSplashListener?.onNext()
            }

        }
        )
        // Loading and showing happen in a single SDK call; the listener above reports the outcome.
        splashAd!!.loadAdAndShow(mSplashContainer)
    }
}
