package com.renlezo.shuiyu.act.webinterface

import com.netease.htprotect.callback.GetTokenCallback
import com.netease.htprotect.result.AntiCheatResult

class YdTokenListener(private val jsInterface: JsInterface, private val method: String) :
    GetTokenCallback {

    override fun onResult(antiCheatResult: AntiCheatResult) {
        // Only code 200 yields the token, under code 1. Any other result forwards the SDK's own
        // code and codeStr unchanged.
        if (antiCheatResult.code == 200) {
            val token = antiCheatResult.token
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(1, token, "获取成功")
            )
        } else {
            val code = antiCheatResult.code
            val codeStr = antiCheatResult.codeStr
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(code, "", codeStr)
            )
        }
    }
}
