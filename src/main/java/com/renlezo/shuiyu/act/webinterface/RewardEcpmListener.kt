package com.renlezo.shuiyu.act.webinterface

import com.renlezo.shuiyu.advert.listener.OnRewardLoadListener

import org.json.JSONObject

class RewardEcpmListener(private val jsInterface: JsInterface, private val method: String) :
    OnRewardLoadListener {

    override fun onRewardLoad(ecpm: String, networkId: Int) {
        try {
            // Success sends code 1 with data like {"ecpm":"12.5","network_id":3}. If building it
            // throws, no callback is sent.
            val jsonObject = JSONObject()
            jsonObject.put("ecpm", ecpm)
            jsonObject.put("network_id", networkId)
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(1, jsonObject.toString(), "获取ecpm成功")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Errors report code -2 with data "0".
     */
    override fun onError() {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(-2, "0", "获取发生错误")
        )
    }
}
