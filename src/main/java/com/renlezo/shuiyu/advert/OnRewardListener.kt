/*
 * Callbacks a rewarded ad helper uses to report clicks, showing, errors and completion.
 */
package com.renlezo.shuiyu.advert

interface OnRewardListener {
    fun onAdClick()
    fun onShow(ecpm: String)
    fun onCheckApp()
    fun onVideoError()
    fun onAdClose()
    fun onVideoComplete()
}
