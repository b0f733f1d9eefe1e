package com.renlezo.shuiyu.act.webinterface

import com.renlezo.shuiyu.advert.OnRewardListener

class RewardAdListener(private val jsInterface: JsInterface, private val method: String) :
    OnRewardListener {

    override fun onShow(ecpm: String) {
    }

    /**
     * Only onCheckApp reaches the page, through getImageBase64; every other ad event is ignored.
     */
    override fun onCheckApp() {
        jsInterface.getImageBase64(method)
    }

    override fun onVideoComplete() {
    }

    override fun onVideoError() {
    }

    override fun onAdClick() {
    }

    override fun onAdClose() {
    }

}
