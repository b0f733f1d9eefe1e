/*
 * Loads and shows rewarded video ads through a single WMRewardAd and reports each stage to an
 * OnRewardListener and, when a web view is set, to a web-side callback through
 * AppUtils.postCallback with numeric codes. All state lives in this singleton's fields. The flags
 * isPre, isLoad and isAdShowing decide what the one load listener does when a load finishes: it
 * stays silent for a preload or an ad already playing, it reports eCPM for a query, or it shows
 * the ad. The entry points are preLoadReward, getRewardLoadEcpm and showAdvert, and each one
 * replaces the weakly held activity. A loading popup covers the wait and is dismissed on play
 * start, play error or load error.
 */
package com.renlezo.shuiyu.advert

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo
import com.windmill.sdk.reward.WMRewardAd
import com.windmill.sdk.reward.WMRewardAdListener
import com.windmill.sdk.reward.WMRewardAdRequest
import com.windmill.sdk.reward.WMRewardInfo
import com.renlezo.shuiyu.advert.listener.OnRewardLoadListener
import com.renlezo.shuiyu.manager.FloatingManager
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.utils.MkUtil
import com.renlezo.shuiyu.view.x5.X5WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

object RewardAdMobUtils {
    /**
     * The only ad instance. Each loadAd replaces it and clearCache destroys it, and every callback
     * reads this field rather than a captured copy.
     */
    private var windRewardedVideoAd: WMRewardAd? = null
    private var mCodeId: String? = TB_Reward_Code // 广告id
    var weakReference: WeakReference<Activity>? = null
    private var loadListener: OnRewardLoadListener? = null
    var listener: OnRewardListener? = null
    /**
     * Records whether the previous show used the high-eCPM filter. Entering type 3 from another
     * mode clears the cached ad so the next show loads under the new filter.
     */
    private var isHigh = false
    /**
     * Set by getRewardLoadEcpm and cleared per show; while true, a finished load goes to
     * loadListener instead of being shown.
     */
    var isLoad = false
    /**
     * Set by preLoadReward and cleared once a load finishes or a show starts. A finished preload
     * is only cached, never shown.
     */
    var isPre = false
    var isClick = false
    /**
     * Guards onVideoComplete so it fires once per show. It is reset at the start of each
     * showAdvert.
     */
    var isComplete = false

    var method = ""
    /**
     * Reset to "0" on every show and replaced at play start only by a non-empty eCPM.
     */
    var ecpm = "0"
    var adInfo: AdInfo? = null
    var mWebView: X5WebView? = null
    var isAdShowing = false
    private var needShowFloat = false//是否需要展示悬浮广告
    private var loadingPopupView: LoadingPopupView? = null
    private const val MSG_LOADING_DISS = 101
    /**
     * Handler on the main looper. A MSG_LOADING_DISS message dismisses the loading popup, and
     * dismissing the popup also drops any pending ones.
     */
    val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_LOADING_DISS -> {
                    disLoading()
                }

            }
        }
    }

    /**
     * 展示广告
     * @param activity  展示广告的 Activity
     * @param userId 用户唯一标识uid
     * @param codeId 广告codeId
     * @param type  1 普通, 2 需要展示悬浮, 3 高ecpm 过滤
     * @param mWebView X5WebView，用于回调接口
     * @param method 回调接口的方法
     * @param listener 广告被点击 展示 等回调
     */
    fun showAdvert(activity: Activity, userId: String, codeId: String, type: Int = 0, mWebView: X5WebView?, method: String, listener: OnRewardListener) {
        weakReference = WeakReference(activity)
        isComplete = false
        isLoad = false
        this.mWebView = mWebView
        this.method = method
        // Example: two type 3 calls in a row clear the cache only on the first, because isHigh is
        // already true on the second, so its cached ad is reused.
        when (type) {
            1 -> {
                needShowFloat = false
                RewardFilterUtils.removeFilter()
                isHigh = false
            }

            2 -> {
                needShowFloat = true//是否需要展示悬浮广告
                RewardFilterUtils.removeFilter()
                isHigh = false
            }

            3 -> {
                needShowFloat = false
                RewardFilterUtils.highFilter()//高ecpm
                if(!isHigh){
                    clearCache()
                }
                isHigh = true
            }

            else -> {
                needShowFloat = false//是否需要展示悬浮广告
                RewardFilterUtils.removeFilter()
                isHigh = false
            }
        }
        this.mCodeId = codeId
        // An empty codeId falls back to TB_Reward_Code.
        if (TextUtils.isEmpty(codeId)) {
            this.mCodeId = TB_Reward_Code
        }
        ecpm = "0"
        // An empty userId leaves the stored "sp.user_id" unchanged.
        if (userId.isNotEmpty()) {
            MkUtil.put("sp.user_id", userId)
        }

        showSigMobAdvert(activity, listener)
    }

    //开始展示广告
    private fun showSigMobAdvert(activity: Activity, listener: OnRewardListener) {
        weakReference = WeakReference(activity)
        this.listener = listener
        // isPre still true here means a preload is in flight. Only the popup is shown, and when
        // the load succeeds the flags are all false, so the listener calls showAdvert.
        if (isPre) {
            isPre = false
            showLoading()
        } else {
            showAdvert()
        }
    }

    /**
     * 预加载广告
     * @param activity  Activity
     */
    fun preLoadReward(activity: Activity) {
        weakReference = WeakReference(activity)
        isPre = true
        loadAd()
    }


    /**
     *  功能: 获取广告加载ecpm
     *  @param activity  展示广告的 Activity
     *  @param rewardLoadListener 是否加载成功的上报
     */
    fun getRewardLoadEcpm(activity: Activity, rewardLoadListener: OnRewardLoadListener) {
        weakReference = WeakReference(activity)
        isLoad = true
        isPre = false
        isAdShowing = false
        loadListener = rewardLoadListener
        // A ready ad with at least one valid cache is answered at once with the first cache's eCPM
        // and network id, without loading.
        if (windRewardedVideoAd != null && windRewardedVideoAd!!.isReady && windRewardedVideoAd!!.checkValidAdCaches() != null) {
            if (windRewardedVideoAd!!.checkValidAdCaches().size > 0) {
                try {
                    if (loadListener != null) {
                        Log.e("*****", "直接返回")
                        loadListener!!.onRewardLoad(
                            windRewardedVideoAd!!.checkValidAdCaches()[0].geteCPM(),
                            windRewardedVideoAd!!.checkValidAdCaches()[0].networkId
                        )
                    }
                } catch (e: Exception) {
                }
                return
            }
        }

        // With isLoad true, the success callback reports to loadListener instead of showing.
        loadAd()
    }

    /**
     * 加载广告 异步加载广告
     */
    private fun loadAd() {
        val options: MutableMap<String, Any> = HashMap()
        options["bundle"] = "com.renlezo.shuiyu"
        options["alias"] = "shuiyuv2"
        options["device"] = "android"
        // The request carries the code id, the user id from AppUtils and a fixed options map.
        val request = WMRewardAdRequest(mCodeId, AppUtils.getUserId(), options)
        // A new ad is built for every load, bound to whatever activity the weak reference holds
        // now.
        windRewardedVideoAd = WMRewardAd(weakReference!!.get(), request)
        windRewardedVideoAd!!.setRewardedAdListener(object : WMRewardAdListener {
            override fun onVideoAdLoadSuccess(placementId: String?) {

                // Checks run in order. A showing ad or a preload ends here, an eCPM query is
                // answered next, and only a plain show request reaches the display branch.
                if (isAdShowing || isPre) {
                    isPre = false
                    return
                } else if (isLoad) {
                    try {
                        if (loadListener != null) {
                            Log.e("*****", "重新加载后返回")
                            loadListener!!.onRewardLoad(
                                windRewardedVideoAd!!.checkValidAdCaches()[0].geteCPM(),
                                windRewardedVideoAd!!.checkValidAdCaches()[0].networkId
                            )
                        }
                    } catch (e: Exception) {
                        loadListener?.onError()
                    }

                }

                // 广告资源加载完成, 可以进行广告展示逻辑
                else
                {
                    // Posted to the activity's UI thread because showAdvert opens a popup and the
                    // ad.
                    weakReference!!.get()!!.runOnUiThread { showAdvert() }
                }
            }

            override fun onVideoAdLoadError(error: WindMillError?, s: String?) {
                // Errors with code 700650 are dropped entirely: the popup stays and no callback
                // fires.
                if (error != null && error.errorCode == 700650) return
                disLoading()
                // 广告资源加载失败回调
                if (isAdShowing || isPre) {
                    isPre = false
                    return
                } else if (isLoad) {
                    loadListener?.onError()
                }

                else
                {
                    // A failed load for a show request gives onVideoError and web code -1.
                    weakReference!!.get()!!.runOnUiThread {

                        listener?.onVideoError()
                        if (mWebView != null)
                            AppUtils.postCallback(mWebView!!, method, -1, "", "广告加载失败")
                    }
                }

            }

            override fun onVideoAdPlayStart(info: AdInfo?) {
                // Marks the ad as playing so later load results are ignored until it closes. For
                // type 2 the floating icon appears after 1000 ms, and dealClose cancels the delay
                // if the ad closes first.
                isAdShowing = true
                disLoading()
                adInfo = info
                try {
                    if (adInfo != null && !TextUtils.isEmpty(adInfo!!.geteCPM())){
                        ecpm = adInfo!!.geteCPM()
                    }
                }catch (e:Exception){}

                // 视频播放开始
                listener?.onShow(ecpm)
                if (mWebView != null) {
                    // Web codes used here are 1 show, 100 show details, -1 load failure, -2 play
                    // error, 6 click, 5 close, and 2 or 3 for reward granted or denied.
                    AppUtils.postCallback(mWebView!!, method, 1, ecpm, "广告展示")
                    try {
                        // The detail report sends the eCPM and the ad's network, load, placement
                        // and type fields as JSON. A failure building it is swallowed, and code 1
                        // has already been sent.
                        val myParamJson = JSONObject()
                        myParamJson.put("ecpm", ecpm)
                        myParamJson.put("ad_media", adInfo!!.networkName)
                        myParamJson.put("network_id", adInfo!!.networkId)
                        myParamJson.put("load_id", adInfo!!.loadId)
                        myParamJson.put("prime_rit", adInfo!!.placementId)
                        myParamJson.put("adn_code_id", adInfo!!.networkPlacementId)
                        myParamJson.put("type", adInfo!!.adType)
                        AppUtils.postCallback(
                            mWebView!!,
                            method,
                            100,
                            myParamJson.toString(),
                            "广告展示上报"
                        )
                    } catch (_: Exception) {

                    }
                }
                //展示悬浮图标
                if (needShowFloat) mHandler.postDelayed({ FloatingManager.showAdFloating() }, 1000)

            }

            override fun onVideoAdPlayError(error: WindMillError?, s: String?) {
                // 广告资源播放失败回调
                disLoading()
                weakReference!!.get()!!.runOnUiThread {

                    // A playback failure gives onVideoError and web code -2 on the UI thread.
                    listener?.onVideoError()
                    if (mWebView != null)
                        AppUtils.postCallback(mWebView!!, method, -2, "", "广告播放出错")
                }
            }

            override fun onVideoAdPlayEnd(ad: AdInfo?) {
                // 视频播放结束回调
                if (!isComplete) listener?.onVideoComplete()
                isComplete = true
            }

            override fun onVideoAdClicked(ad: AdInfo?) {
                // 视频被点击回调
                listener?.onAdClick()
                // isClick stays true until the next showAdvert resets it.
                isClick = true
                if (mWebView != null)
                    AppUtils.postCallback(mWebView!!, method, 6, "", "广告点击")
            }

            override fun onVideoAdClosed(ad: AdInfo?) {
                // 视频关闭
                isAdShowing = false
                dealClose(listener)
            }

            // onVideoComplete fires once for one ad, from here or from onVideoAdPlayEnd.
            override fun onVideoRewarded(ad: AdInfo?, reward: WMRewardInfo?) {
                if (!isComplete) listener?.onVideoComplete()
                isComplete = true
                // 开发者获取广告奖励的回调
                if (mWebView != null) {
                    // Reward outcome maps to web code 2 or 3, both carrying the eCPM captured at
                    // play start.
                    if (reward!!.isReward) {
                        AppUtils.postCallback(mWebView!!, method, 2, ecpm, "获取奖励成功")
                    } else {
                        AppUtils.postCallback(mWebView!!, method, 3, ecpm, "获取奖励失败")
                    }
                }
            }
        })
        // Asynchronous; every result arrives through the listener set above.
        windRewardedVideoAd!!.loadAd()
    }


    /**
     * 展示广告
     */

    private fun showAdvert() {
        // The popup opens first. If no ready ad exists, loadAd runs, and its success callback
        // calls this method again once the flags are all false.
        showLoading()
        isPre = false
        isClick = false
        isAdShowing = false
        if (windRewardedVideoAd != null && windRewardedVideoAd!!.isReady) {
            windRewardedVideoAd!!.show(weakReference!!.get(), HashMap())
        } else {
            loadAd()
        }
    }

    /**
     * 上报广告关闭
     */
    internal fun dealClose(listener: OnRewardListener?) {
        // Clears all handler tasks, including a pending floating-icon post, then hides the icon,
        // notifies onAdClose on the UI thread and sends web code 5.
        cancelHandler()
        FloatingManager.dissAdFloating()
        mHandler.removeCallbacksAndMessages(null)
        weakReference!!.get()!!.runOnUiThread { listener?.onAdClose() }
        if (mWebView != null)
            AppUtils.postCallback(mWebView!!, method, 5, "", "广告关闭")

    }

    /**
     * 展示加载弹窗
     */
    private fun showLoading() {
        try {
            // The popup is built from the activity current at that time and reused until it is
            // dismissed.
            if (loadingPopupView == null) loadingPopupView =
                XPopup.Builder(weakReference!!.get()).asLoading()
            // An existing popup is reused, so it stays tied to the activity it was built from.
            loadingPopupView!!.show()
        } catch (_: Exception) {

        }
    }

    /**
     * 取消加载弹窗
     */
    internal fun disLoading() {
        try {
            loadingPopupView?.dismiss()
            // Nulled so the next showLoading builds a popup from the current activity.
            loadingPopupView = null
            mHandler.removeMessages(MSG_LOADING_DISS)
        } catch (_: Exception) {

        }
    }

    /**
     * 取消Handler
     */
    private fun cancelHandler() {
        try {
            mHandler.removeCallbacksAndMessages(null)
        } catch (_: Exception) {

        }
    }

    //清除缓存
    fun clearCache() {

        try {
            if (windRewardedVideoAd != null) {
                // Destroying and nulling the ad forces the next showAdvert to load.
                windRewardedVideoAd!!.destroy()
                windRewardedVideoAd = null
            }
            // Clearing isPre makes a later show display the ad instead of waiting for a preload.
            isPre = false
        } catch (_: Exception) {

        }
    }


}
