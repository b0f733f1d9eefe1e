/*
 * Shows WindMill interstitial ads on demand, loading one first when none is ready. loadExpressAd
 * and preLoad both store the activity weakly. loadExpressAd also stores the web view, callback
 * method name and listener, then calls show. show presents a ready ad, or calls loadAd(false),
 * whose load-success callback calls show again on the UI thread. preLoad loads with isPre set, so
 * a finished load waits unshown and a load error is not reported. All state lives in this object,
 * so each call overwrites the previous caller's activity, web view, method and listener, and
 * callbacks read whatever is current when they fire.
 */
package com.renlezo.shuiyu.advert

import android.app.Activity
import android.text.TextUtils
import com.windmill.sdk.WindMillError
import com.windmill.sdk.interstitial.WMInterstitialAd
import com.windmill.sdk.interstitial.WMInterstitialAdListener
import com.windmill.sdk.interstitial.WMInterstitialAdRequest
import com.windmill.sdk.models.AdInfo
import com.renlezo.shuiyu.advert.listener.OnInterListener
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.view.x5.X5WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

object NewInterAdUtils {
    private var mCodeId = TB_NewInter_Code
    /**
     * Must be set by preLoad or loadExpressAd before loadAd or show runs, because both dereference
     * it with !!.
     */
    private var weakReference: WeakReference<Activity>? = null
    private var windInterstitialAd: WMInterstitialAd? = null
    /**
     * Read when an ad starts playing: if set, the ad details are posted to this web view under the
     * name in method.
     */
    var mWebView: X5WebView? = null
    var method = ""
    private var mListener: OnInterListener? = null
    private var interAdInfo: AdInfo? = null
    private var isAdShowing = false

    fun loadExpressAd(
        activity: Activity,
        mWebView: X5WebView?,
        method: String,
        onInterListener: OnInterListener?
    ) {
        weakReference = WeakReference(activity)
        this.mWebView = mWebView
        this.method = method
        mListener = onInterListener
        isAdShowing = true
        show()
    }

    fun preLoad(activity: Activity) {
        weakReference = WeakReference(activity)
        loadAd(true)
    }

    /**
     * Each call builds a new request and a new WMInterstitialAd, replacing any earlier instance;
     * isPre is captured by this listener, so it decides how this one load's callbacks behave.
     */
    private fun loadAd(isPre: Boolean) {
        val options = mutableMapOf<String, Any?>()
        options.put("user_id", AppUtils.getUserId())
        val request = WMInterstitialAdRequest(mCodeId, AppUtils.getUserId(), options)
        windInterstitialAd = WMInterstitialAd(weakReference!!.get(), request)
        windInterstitialAd?.setInterstitialAdListener(object : WMInterstitialAdListener {
            override fun onInterstitialAdLoadSuccess(placementId: String) {
                // A preloaded ad stays in windInterstitialAd until a later show finds it ready.
                if (isPre) return
                // Load callbacks may arrive off the main thread, so show is posted to the
                // activity's UI thread; if the activity has been collected, the !! throws.
                weakReference!!.get()!!.runOnUiThread { show() }
            }

            override fun onInterstitialAdPlayStart(adInfo: AdInfo) {
                isAdShowing = true
                interAdInfo = adInfo
                try {
                    // An empty eCPM is passed to the listener as "", otherwise the SDK value is
                    // passed as is.
                    if (TextUtils.isEmpty(interAdInfo!!.geteCPM())) {
                        mListener?.onShow("")
                    } else {
                        mListener?.onShow(interAdInfo!!.geteCPM())
                    }
                    // Without a web view, only the listener hears of the show; with one, a JSON of
                    // eCPM, network and placement fields is posted with code 100.
                    if (mWebView != null) {
                        val adJson = JSONObject()
                        adJson.put("ecpm", interAdInfo!!.geteCPM())
                        adJson.put("ad_media", interAdInfo!!.networkName)
                        adJson.put("network_id", interAdInfo!!.networkId)
                        adJson.put("load_id", interAdInfo!!.loadId)
                        adJson.put("prime_rit", interAdInfo!!.placementId)
                        adJson.put("adn_code_id", interAdInfo!!.networkPlacementId)
                        adJson.put("type", interAdInfo!!.adType)
                        AppUtils.postCallback(
                            mWebView!!,
                            method,
                            100,
                            adJson.toString(),
                            "广告展示上报"
                        )
                    }
                } catch (e: Exception) {
                }
            }

            override fun onInterstitialAdPlayEnd(adInfo: AdInfo) {}

            override fun onInterstitialAdClicked(adInfo: AdInfo) {}

            override fun onInterstitialAdClosed(adInfo: AdInfo) {
                isAdShowing = false
                mListener?.onClose()
            }

            override fun onInterstitialAdLoadError(error: WindMillError, placementId: String) {
                isAdShowing = false
                // Errors from a preload are not passed to the listener, so only a load started by
                // show reports a load failure.
                if (isPre) return
                mListener?.onError()
            }

            override fun onInterstitialAdPlayError(error: WindMillError, placementId: String) {
                isAdShowing = false
                // A play error with this code returns without calling onError, though isAdShowing
                // is still reset.
                if (error.errorCode == 700650) return
                mListener?.onError()
            }

        })
        windInterstitialAd!!.loadAd()
    }

    private fun show() {
        // With no instance or one not ready yet, a non-preload load starts and its success
        // callback calls show again; a ready ad is shown in the stored activity.
        if (windInterstitialAd == null || !windInterstitialAd!!.isReady) {
            loadAd(false)
        } else {
            windInterstitialAd!!.show(weakReference!!.get(), HashMap())
        }
    }

}
