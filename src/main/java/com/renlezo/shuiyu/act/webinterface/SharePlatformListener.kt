package com.renlezo.shuiyu.act.webinterface

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Codes sent to the page: 1 shared, 2 cancelled, 3 error. onStart sends nothing.
 */
class SharePlatformListener(private val jsInterface: JsInterface, private val method: String) :
    UMShareListener {

    override fun onResult(platform: SHARE_MEDIA?) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(1, "", "分享成功")
        )
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(2, "", "取消分享")
        )
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(3, "", t?.message.toString())
        )
    }

    override fun onStart(platform: SHARE_MEDIA?) {}
}
