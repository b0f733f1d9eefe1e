/*
 * Receives callbacks from WeChat through handleIntent. A pay response is forwarded to
 * WechatPaySDK.onPayResp. The activity finishes after any request or response, or at once if the
 * intent is not handled.
 */
package com.renlezo.shuiyu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renlezo.shuiyu.manager.WechatPaySDK
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付结果的回调页：把结果交给 WechatPaySDK 后立即关闭。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WechatPaySDK.api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent runs first, so later getIntent calls see the new callback intent rather than
        // the one that started the activity.
        setIntent(intent)
        if (!WechatPaySDK.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPaySDK.onPayResp(resp)
        }
        finish()
    }
}
