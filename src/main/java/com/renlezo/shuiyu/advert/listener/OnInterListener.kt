/*
 * Callback contract for an interstitial ad: shown with its eCPM, failed, or closed.
 */
package com.renlezo.shuiyu.advert.listener

/**
 * 插屏广告回调：onShow 收到文本形式的 eCPM。
 */
interface OnInterListener {
    fun onShow(ecpm: String)
    fun onError()
    fun onClose()
}
