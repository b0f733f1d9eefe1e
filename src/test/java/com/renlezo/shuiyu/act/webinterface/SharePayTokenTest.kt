/*
 * Exercises the bridge's WeChat, QQ, Alipay and anti-cheat token methods, reading each page
 * function's answers as "code msg" lines through codes. Several methods first answer that the app
 * is missing. After install fakes the package, using the certificate found in the OpenSDK's own
 * class, they run through the real SDK code. WeChat's pay replies are played back by building
 * WXPayEntryActivity with a PayResp bundle plus the sender extras the SDK checks. Alipay runs with
 * no app and no network, so only its failure answers are checked.
 */
package com.renlezo.shuiyu.act.webinterface

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import com.netease.htprotect.result.AntiCheatResult
import com.renlezo.shuiyu.BridgeTest
import com.renlezo.shuiyu.PageShadow
import com.renlezo.shuiyu.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver

/** The OpenSDK's classes carry no stack map frames (the JVM refuses them); instrumenting them adds the frames. */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class SharePayTokenTest : BridgeTest() {

    /** Installs [pkg]; WeChat gets its certificate (the one the OpenSDK checks) and its pay entry. */
    private fun install(pkg: String) = shadowOf(act.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            // The SDK sends a PayReq to the class named in this metadata, here
            // "com.tencent.mm.Pay" for WeChat.
            metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "$pkg.Pay") }
        }
        val sdk = IWXAPI::class.java.getResourceAsStream("WXApiImplComm.class")!!.readBytes()
        // Reads the OpenSDK's WXApiImplComm class file as bytes and uses the first hex run
        // starting "308202eb" as the package signature.
        signatures = arrayOf(Signature(Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value))
    })

    /**
     * Each answer becomes one line of code and message, for example "1 分享成功".
     */
    private fun codes(method: String = "cb") = answers(method).map { "${it.getInt("code")} ${it.getString("msg")}" }

    /** WeChat returns a pay result to WXPayEntryActivity as its SDK message (checksummed extras). */
    private fun weChatReturns(code: Int, str: String? = null) {
        // PayResp writes errCode and errStr into the bundle; the extras below add the token key,
        // the sender package and the checksum.
        val extras = Bundle().also { PayResp().apply { errCode = code; errStr = str }.toBundle(it) }
        val intent = Intent(act, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", b.a(null, 0, "com.tencent.mm")) // the SDK's own checksum
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        // The entry screen finishes itself once it has handed the result on.
        assertEquals(true, entry.isFinishing)
    }

    @Test
    fun wechatAuthNeedsWeChatThenForwardsTheSignInAnswer() {
        // Without WeChat the first call answers 101. After the install, the answer is 3 with the
        // sign-in failure text.
        bridge.wechatAuth("{}", "cb")
        idle()
        install("com.tencent.mm")
        bridge.wechatAuth("{}", "cb")
        assertEquals(listOf("101 确认微信是否安装!", "3 WEIXIN 授权失败: no sign-in service in this build"), codes())
    }

    @Test
    fun sharePlatformSendsTheContentToThePlatformsApp() {
        // Platforms 1 to 4 are WEIXIN, WEIXIN_CIRCLE, QQ and QZONE. With neither app installed,
        // each answers 3 with "未安装".
        for (p in 1..4) bridge.sharePlatform("""{"platform":$p,"shareImg":"i"}""", "cb")
        idle()
        install("com.tencent.mm")
        install("com.tencent.mobileqq")
        bridge.sharePlatform("""{"platform":2,"shareUrl":"u","shareTitle":"t","shareContent":"c"}""", "cb")
        bridge.sharePlatform("""{"platform":4,"shareImg":"i"}""", "cb")
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE").map { "3 $it 未安装" } + "1 分享成功" + "1 分享成功", codes())
        // The intents are read QQ first, then WeChat, the reverse of the calls. WeChat's text
        // joins title, content and URL with newlines.
        for ((pkg, text) in listOf("com.tencent.mobileqq" to "i", "com.tencent.mm" to "t\nc\nu")) {
            val sent = shadowOf(act).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_SEND, pkg, text), listOf(sent.action, sent.`package`, sent.getStringExtra(Intent.EXTRA_TEXT)))
        }
    }

    @Test
    fun wechatPaySendsThePayReqToWeChatAndItsResultReachesThePage() {
        val order = """{"partnerId":"p","prepayId":"w","nonceStr":"n","timeStamp":"t","sign":"s"}"""
        // With only partnerId, the answer is -1 参数错误 even before WeChat is checked; the full order
        // without WeChat gets -1 请先安装微信.
        bridge.wechatPay("""{"partnerId":"p"}""", "pay")
        bridge.wechatPay(order, "pay")
        idle()
        install("com.tencent.mm")
        bridge.wechatPay(order, "pay")
        idle()
        // The PayReq reaches WeChat's pay entry as _wxapi_payreq_* extras, with packagevalue fixed
        // to "Sign=WXPay".
        val req = shadowOf(act.application).nextStartedActivity
        assertEquals("com.tencent.mm.Pay", req.component?.className)
        assertEquals(listOf("p", "w", "n", "t", "Sign=WXPay", "s"),
            listOf("partnerid", "prepayid", "noncestr", "timestamp", "packagevalue", "sign").map { req.getStringExtra("_wxapi_payreq_$it") })
        weChatReturns(0)
        assertEquals(listOf("-1 参数错误", "-1 请先安装微信", "1 支付成功"), codes("pay").sorted())
        // A successful pay sends errCode 0 as the data text.
        assertEquals("0", answer("pay").getString("data"))
    }

    @Test
    fun weChatWithdrawOpensWeChatsMerchantTransferView() {
        val queries = mutableListOf<String>()
        // Stands in for WeChat's content provider: it records each query's last path segment and
        // selection args, and returns null.
        val weChat = object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                null.also { queries += "${u.lastPathSegment} ${a?.toList()}" }
            override fun getType(u: Uri) = null
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        }
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", weChat)
        install("com.tencent.mm")
        bridge.weChatWithdraw("{}", "cb")
        bridge.weChatWithdraw("""{"auth_query":"q=1"}""", "cb")
        // Without auth_query the answer is -1 缺少参数. With it, the SDK queries openBusinessView for
        // requestMerchantTransfer, passing the query string "q=1".
        assertEquals(listOf("-1 缺少参数", "1 调用成功"), codes())
        assertEquals(listOf("openBusinessView [YOUR_WECHAT_APP_ID, requestMerchantTransfer, q=1, {\"miniProgramType\": 0}, null, null]"), queries)
    }

    @Test
    fun aliPayAndAliPayAuthPostTheSdkResult() {
        bridge.aliPay("{}", "cb")
        bridge.aliPayAuth("{}", "cb")
        bridge.aliPay("""{"orderInfo":"app_id=1&sign=s"}""", "pay")
        bridge.aliPayAuth("""{"authInfo":"app_id=1&sign=s"}""", "auth")
        // No Alipay app and no network here: the SDK refuses or fails (5000, 4000) and says so.
        repeat(40) { if (PageShadow.answersTo("pay").isEmpty() || PageShadow.answersTo("auth").isEmpty()) { idle(); Thread.sleep(250) } }
        assertEquals(listOf("2 未获取到订单信息", "2 未获取到授权信息"), codes())
        assertEquals(listOf("2 支付失败"), codes("pay"))
        assertEquals(listOf("2 授权失败"), codes("auth"))
        // Both failure answers carry the SDK's result map, with exactly the keys resultStatus,
        // result and memo.
        for (m in listOf("pay", "auth")) assertEquals(setOf("resultStatus", "result", "memo"), JSONObject(answer(m).getString("data")).keys().asSequence().toSet())
    }

    @Test
    fun getYDTokenAnswersTheToken() {
        bridge.getYDToken("{}", "cb")
        assertEquals("1 获取成功", codes().single())
        // The token in data is 32 characters long.
        assertEquals(32, answer().getString("data").length)
    }

    @Test
    fun listenersForwardWhatTheSdksAnswer() {
        // The listeners are built directly from the bridge and a page function name, then called
        // as the SDKs would call them.
        WechatAuthListener(bridge, "a").run {
            onComplete(null, 0, mutableMapOf("openid" to "o", "name" to "n"))
            onCancel(null, 0)
        }
        YdTokenListener(bridge, "y").onResult(AntiCheatResult(201, "businessId 为空", ""))
        // This pay answers -1 请先安装微信, yet the WeChat results played back afterwards still reach
        // "pay".
        bridge.wechatPay("""{"partnerId":"p","prepayId":"w","nonceStr":"n","timeStamp":"1","sign":"s"}""", "pay")
        idle()
        weChatReturns(-2)
        weChatReturns(-1)
        // errCode -2 answers 2 取消支付. -1 answers -1 with errStr when one is given, otherwise 支付失败.
        weChatReturns(-1, "签名错误")
        assertEquals(listOf("1 授权成功", "2 取消授权"), codes("a"))
        assertEquals("""{"open_id":"o","nick_name":"n"}""", answers("a")[0].getString("data"))
        assertEquals(listOf("201 businessId 为空"), codes("y"))
        assertEquals(listOf("-1 请先安装微信", "2 取消支付", "-1 支付失败", "-1 签名错误"), codes("pay"))
    }
}
