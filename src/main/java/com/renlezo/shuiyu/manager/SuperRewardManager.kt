/*
 * Plays a reward video through RewardAdMobUtils and, after delayTime seconds, fires the listener's
 * check if the ad was clicked by then. A shared instance comes from getInstance, and its
 * main-thread handler holds the pending check. reSetStatus drops that check, and every start calls
 * it first, so only the latest ad's check can fire.
 */
package com.renlezo.shuiyu.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.renlezo.shuiyu.act.MainWebAct
import com.renlezo.shuiyu.act.webinterface.RewardAdListener
import com.renlezo.shuiyu.advert.RewardAdMobUtils
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.view.x5.X5WebView

/**
 * 超级激励视频：播放激励视频，delayTime 秒后若广告被点击过，把截屏交给页面。
 * 用自己的 Handler 计时，因为关闭广告会清空 RewardAdMobUtils.mHandler。
 */
class SuperRewardManager {
    private val handler = Handler(Looper.getMainLooper())

    fun startSuperRewardAd(
        activity: Activity,
        webView: X5WebView,
        method: String,
        userId: String,
        codeId: String,
        needPermission: Int,
        delayTime: Int
    ) {
        // 需要使用情况访问权限而未授予时，只打开设置页，不展示广告
        if (needPermission == 1 && !AppUtils.isGrantedUsagePermission(activity)) {
            AppUtils.openUsageSetting(activity)
            return
        }
        reSetStatus()
        // Precondition: the activity must be a MainWebAct, because its jsInterface is used to
        // answer the page.
        val listener = RewardAdListener((activity as MainWebAct).jsInterface, method)
        RewardAdMobUtils.showAdvert(activity, userId, codeId, 0, webView, method, listener)
        // A delayTime of 15 schedules the check 15000 ms later; isClick is read when the check
        // runs, not when it is scheduled.
        handler.postDelayed({
            if (RewardAdMobUtils.isClick) listener.onCheckApp()
        }, delayTime * 1000L)
    }

    /**
     * 取消尚未执行的点击检查
     */
    fun reSetStatus() {
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private var instance: SuperRewardManager? = null

        fun getInstance(): SuperRewardManager? {
            if (instance == null) instance = SuperRewardManager()
            return instance
        }
    }
}
