/*
 * Connects the page to the WeChat SDK. pay builds a PayReq from JSON fields and sends it, and
 * bfAuth opens a merchant transfer view. The payment result arrives later through
 * WXPayEntryActivity, which passes it to onPayResp. The code and message then go to the page
 * function saved by the latest pay call, through the MainWebAct found in AppManager. Only one
 * method name is kept, so results are always sent to the page function of the most recent pay
 * call.
 */
package com.renlezo.shuiyu.manager

import android.app.Activity
import android.text.TextUtils
import com.renlezo.shuiyu.MyProApp
import com.renlezo.shuiyu.act.MainWebAct
import com.renlezo.shuiyu.utils.AppManager
import com.renlezo.shuiyu.utils.AppUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * 微信开放平台的 AppID。
 */
const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

/**
 * 微信支付与商家转账确认。支付结果由 wxapi.WXPayEntryActivity 交回，经 onPayResp 以最近一次
 * pay 的 method 回调给主页面。
 */
object WechatPaySDK {
    /**
     * Created and registered on first use from MyProApp.CONTEXT, so MyProApp.onCreate must have
     * run first.
     */
    val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(MyProApp.CONTEXT, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
    }
    private var method = ""

    fun pay(params: JSONObject, method: String) {
        // Saved before any check, so even the not-installed answer goes to this page function.
        this.method = method
        if (!api.isWXAppInstalled) {
            postToPage(-1, "", "请先安装微信")
            return
        }
        val req = PayReq()
        req.appId = WX_APP_ID
        // If a field is missing, getString throws JSONException out of pay.
        req.partnerId = params.getString("partnerId")
        req.prepayId = params.getString("prepayId")
        req.nonceStr = params.getString("nonceStr")
        req.timeStamp = params.getString("timeStamp")
        req.packageValue = "Sign=WXPay"
        req.sign = params.getString("sign")
        // A false return from sendReq is reported as code -1; a sent request waits for onPayResp.
        if (!api.sendReq(req)) {
            postToPage(-1, "", "微信支付调起失败")
        }
    }

    /**
     * 打开微信的商家转账确认页
     */
    fun bfAuth(activity: Activity, authQuery: String) {
        val req = WXOpenBusinessView.Req()
        req.businessType = "requestMerchantTransfer"
        req.query = authQuery
        req.extInfo = "{\"miniProgramType\": 0}"
        api.sendReq(req)
    }

    /**
     * 支付结果：1 成功，2 用户取消，-1 失败；data 为微信的 errCode
     */
    fun onPayResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> postToPage(1, resp.errCode.toString(), "支付成功")
            BaseResp.ErrCode.ERR_USER_CANCEL -> postToPage(2, resp.errCode.toString(), "取消支付")
            else -> postToPage(
                -1,
                resp.errCode.toString(),
                if (TextUtils.isEmpty(resp.errStr)) "支付失败" else resp.errStr
            )
        }
    }

    private fun postToPage(code: Int, data: String, msg: String) {
        // With no MainWebAct open, the result is dropped without an answer to the page.
        val webView = (AppManager.appManager?.findActivity(MainWebAct::class.java.name) as? MainWebAct)?.webView
            ?: return
        AppUtils.postCallback(webView, method, code, data, msg)
    }
}
