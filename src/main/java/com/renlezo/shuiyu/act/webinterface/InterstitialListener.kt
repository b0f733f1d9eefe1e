package com.renlezo.shuiyu.act.webinterface

import com.renlezo.shuiyu.advert.listener.OnInterListener

/**
 * Codes sent to the page: 1 shown (data is the ecpm), -1 failed, 2 closed.
 */
class InterstitialListener(private val jsInterface: JsInterface, private val method: String) :
    OnInterListener {

    override fun onShow(ecpm: String) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(1, ecpm, "插屏广告展示成功")
        )
    }

    override fun onError() {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(-1, "", "插屏广告展示失败")
        )
    }

    override fun onClose() {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(2, "", "关闭插屏广告")
        )
    }
}
