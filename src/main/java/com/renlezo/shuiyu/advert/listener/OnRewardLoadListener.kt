package com.renlezo.shuiyu.advert.listener

/**
 * 激励视频加载结果：成功时带上首个缓存广告的 eCPM 与渠道 id。
 */
interface OnRewardLoadListener {
    fun onRewardLoad(ecpm: String, networkId: Int)
    fun onError()
}
