package com.renlezo.shuiyu.act.webinterface

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import org.json.JSONObject

class WechatAuthListener(private val jsInterface: JsInterface, private val method: String) :
    UMAuthListener {

    override fun onComplete(
        platform: SHARE_MEDIA?,
        action: Int,
        data: MutableMap<String, String>?
    ) {
        try {
            val jsonObject = JSONObject()
            // A null map or a missing key puts null, and JSONObject.put with null removes that
            // key, so the field is left out.
            jsonObject.put("open_id", data?.get("openid"))
            jsonObject.put("union_id", data?.get("uid"))
            jsonObject.put("nick_name", data?.get("name"))
            jsonObject.put("avatar", data?.get("iconurl"))
            jsonObject.put("gender", data?.get("gender"))
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(1, jsonObject.toString(), "授权成功")
            )
        } catch (e: Exception) {
            // A JSON failure reports code 101 with the exception message.
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(101, "", e.message.toString())
            )
        }
    }

    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(2, "", "取消授权")
        )
    }

    /**
     * t must be non-null; a null t throws before any callback is posted.
     */
    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(3, "", t!!.message.toString())
        )
    }

    override fun onStart(platform: SHARE_MEDIA?) {

    }
}
