/*
 * Loads one native ad from the WindMill SDK and hands a view ready for display to an
 * OnInteractionAdListener. loadExpressAd stores the activity in a weak reference and the listener
 * in shared fields. It builds the WMNativeAd once, reuses it afterwards, and on a successful load
 * keeps the first ad for showNativeAd. showNativeAd attaches the interaction and dislike
 * callbacks, then either renders a template ad or connects a self-rendered ad to a container built
 * with NativeAdMyRender. All state lives in this singleton, so a new load replaces the activity
 * and listener that callbacks from earlier loads will use.
 */
package com.renlezo.shuiyu.advert

import android.app.Activity
import android.util.Log
import android.view.View
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo
import com.windmill.sdk.natives.WMNativeAd
import com.windmill.sdk.natives.WMNativeAdContainer
import com.windmill.sdk.natives.WMNativeAdData
import com.windmill.sdk.natives.WMNativeAdRequest
import com.renlezo.shuiyu.MyProApp
import com.renlezo.shuiyu.advert.listener.OnInteractionAdListener
import com.renlezo.shuiyu.advert.render.NativeAdMyRender
import com.renlezo.shuiyu.utils.MkUtil
import com.renlezo.shuiyu.utils.UIUtils
import java.lang.ref.WeakReference
import java.util.HashMap

object NativeAdUtils {

    //广告位 ID
    private var mCodeId: String = "YOUR_WINDMILL_PLACEMENT_ID"

    /**
     * Held weakly so the singleton does not keep a finished Activity alive, and getActivity falls
     * back to MyProApp.curActivity when it has been cleared.
     */
    private var weakReference: WeakReference<Activity>? = null
    /**
     * Shared by every callback, including error callbacks from earlier requests, so the most
     * recent caller receives all results.
     */
    private var mListener: OnInteractionAdListener? = null

    /**
     * Created on the first load only and reused afterwards, so the request built then, with its
     * width, height and user id, also serves later loads.
     */
    private var wmNativeAd: WMNativeAd? = null
    /**
     * The first ad from the last successful load, which showNativeAd reads.
     */
    private var nativeAdData: WMNativeAdData? = null

    fun loadExpressAd(activity: Activity, listener: OnInteractionAdListener?) {
        // Passes a default height of 150 through as ad_key_height.
        loadExpressAd(activity, 150, listener)
    }

    fun loadExpressAd(
        activity: Activity,
        adHeight: Int,
        listener: OnInteractionAdListener?
    ) {
        try {
            weakReference = WeakReference(activity)
            mListener = listener

            val options = HashMap<String, Any>()
            // The width is the screen width in dp stored as a Float, while the height is stored as
            // an Int.
            options["ad_key_width"] =
                UIUtils.screenWidthAsIntDips(activity).toFloat() //可根据实际情况设置
            options["ad_key_height"] = adHeight


            if (wmNativeAd == null) {
                // The request carries the user id read from MkUtil under "sp.user_id", converted
                // with toString.
                wmNativeAd = WMNativeAd(
                    getActivity(),
                    WMNativeAdRequest(
                        mCodeId,
                        MkUtil.getString("sp.user_id").toString(),
                        3,
                        options
                    )
                )
            }

            wmNativeAd!!.loadAd(object : WMNativeAd.NativeAdLoadListener {
                //请求成功
                override fun onFeedAdLoad(placementId: String) {
                    // Only the first entry is used, and a null or empty list leaves the listener
                    // uncalled.
                    val adList = wmNativeAd!!.nativeADDataList
                    if (adList != null && adList.size > 0) {
                        //开始获取广告信息并渲染获取的广告
                        nativeAdData = adList[0]
                        showNativeAd()
                    }
                }

                override fun onError(windMillError: WindMillError, placementId: String) {
                    //当出现广告过滤时重新拉取广告
                    if (windMillError.errorCode == 700900) {
                        Log.e("*****过滤", "触发插屏过滤错误")
                        // The retry goes through the two-argument overload, so it uses the default
                        // height of 150 rather than the adHeight of the original call.
                        loadExpressAd(activity, listener)
                        return
                    }
                    // Moves error delivery to the UI thread before the listener runs.
                    activity.runOnUiThread {
                        //插屏广告触发失败。
                        mListener?.onError()
                    }
                }
            })
        }catch (e: Exception){
        }


    }

    ///获取可以获取到的广告类型，可以选择性的处理；
    private fun showNativeAd() {

        // bindListener runs first, and then isExpressAd chooses between the template path and the
        // container path.
        if (nativeAdData != null) {
            //设置广告监听事件
            bindListener(nativeAdData!!)

            //如果是模板广告，那么render其实是默认的，没有什么区别
            if (nativeAdData!!.isExpressAd) {
                // The listener receives the SDK-built expressAdView only when both the listener
                // and that view are non-null.
                nativeAdData!!.render()
                if (mListener != null && nativeAdData!!.expressAdView != null) {
                    mListener!!.onRenderSuccess(nativeAdData!!.expressAdView)
                }

            } else {
                // Self-rendered ads need this container, and NativeAdMyRender is built with a
                // fixed 150 that does not depend on adHeight.
                val windMillNativeAdContainer = WMNativeAdContainer(getActivity())
                //如果是自渲染广告，那么需要将广告连接到容器，然后将容器展示出来；
                val render = NativeAdMyRender(150)
                nativeAdData!!.connectAdToView(
                    getActivity(),
                    windMillNativeAdContainer,
                    render
                )
                mListener?.onRenderSuccess(windMillNativeAdContainer)
            }

        }

    }

    /**
     * Of these callbacks only onADError forwards to mListener; the others are empty apart from a
     * log when the dislike dialog is cancelled.
     */
    private fun bindListener(nativeAdData: WMNativeAdData) {
        nativeAdData.setInteractionListener(object :
            WMNativeAdData.NativeAdInteractionListener {

            //渲染成功
            override fun onADRenderSuccess(
                adInfo: AdInfo,
                view: View,
                width: Float,
                height: Float
            ) {
            }

            //广告展示
            override fun onADExposed(adInfo: AdInfo) {
            }

            //广告点击
            override fun onADClicked(adInfo: AdInfo) {
            }

            override fun onADError(adInfo: AdInfo, error: WindMillError) {
                //插屏广告触发失败。
                getActivity()!!.runOnUiThread {
                    mListener?.onError()
                }
            }
        })


        //dislike 弹窗回调
        nativeAdData.setDislikeInteractionCallback(getActivity()!!, object :
            WMNativeAdData.DislikeInteractionCallback {

            //展示dislike弹窗
            override fun onShow() {

            }

            //选择了dislike原因
            override fun onSelected(position: Int, value: String, enforce: Boolean) {

            }

            //取消dislike弹窗
            override fun onCancel() {
                Log.e("*****", "手动点击关闭")
            }
        })
    }

    ///获取当前最顶层的Activity实例；
    fun getActivity(): Activity? {
        try {
            // Prefers the activity from the last load while it is still alive.
            if (weakReference != null && weakReference!!.get() != null) {
                return weakReference!!.get()
            }
        } catch (e: Exception) {
        }
        // Fallback used when no load has run yet or when the stored activity has been collected.
        return MyProApp.curActivity
    }
}
