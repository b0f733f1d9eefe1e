/*
 * Drives the reward, interstitial, native and super reward ads through the bridge and checks the
 * code sequence each page function gets: 1 with the eCPM, 100 with a report holding it, then 2 and
 * 5 as the ad ends, -1 or -2 when a load fails, and 101 for a screenshot. Before each test, the
 * reward ad cache, the WindMill filters and the static code id in RewardAdMobUtils are reset, so a
 * test starts with no cached ad. sdkAppId switches the SDK's app id, and an empty id makes later
 * loads fail.
 */
package com.renlezo.shuiyu.advert

import android.app.AppOpsManager
import android.content.ContextWrapper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renlezo.shuiyu.BridgeTest
import com.renlezo.shuiyu.R
import com.renlezo.shuiyu.act.MainWebAct
import com.renlezo.shuiyu.act.webinterface.JsInterface
import com.windmill.sdk.WindMillAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/**
 * The reward, interstitial, native and super reward ads and the ad screenshot, driven through the
 * bridge as the page does.
 */
class AdJobsTest : BridgeTest() {

    /**
     * A JSON member, "code_id" set to TB_Reward_Code, spliced into show params.
     */
    private val tb = """"code_id":"$TB_Reward_Code""""

    @Before
    fun resetAds() {
        RewardAdMobUtils.clearCache()
        WindMillAd.sharedAds().removeFilters()
        // The last show's code id is kept for preloads and eCPM queries; no public way resets it.
        RewardAdMobUtils::class.java.getDeclaredField("mCodeId").apply { isAccessible = true }
            .set(null, TB_Reward_Code)
    }

    private fun codes(m: String, s: Long = 0) = answers(m, s).map { it.getInt("code") }
    /**
     * Data of the first answer with the given code; it throws NoSuchElementException when there is
     * none.
     */
    private fun List<JSONObject>.data(code: Int) = first { it.getInt("code") == code }.getString("data")
    private fun sdkAppId(id: String) = WindMillAd.sharedAds().startWithAppId(act, id)
    /**
     * Counts the window's top-level views whose text is "试玩中", the floating label shown while an
     * ad plays.
     */
    private fun floats() = (act.window.decorView as ViewGroup)
        .run { (0 until childCount).count { (getChildAt(it) as? TextView)?.text.toString() == "试玩中" } }
    private fun usage(mode: Int) = shadowOf(act.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, act.applicationInfo.uid, act.packageName, mode)

    @Test
    fun rewardAdSendsEcpmReportRewardAndCloseWithTheFloatingViewWhilePlaying() {
        // Type 2 answers 1 with eCPM "10" and 100 with a report at once. The floating label
        // appears only after idle(1) and is gone once 2 and 5 follow.
        bridge.showRewardAd("""{"type":2}""", "a")
        val shown = answers("a")
        assertEquals(listOf(1, 100), shown.map { it.getInt("code") })
        assertEquals("10", shown.data(1))
        assertEquals("10", JSONObject(shown.data(100)).getString("ecpm"))
        assertEquals(0, floats())
        idle(1)
        assertEquals(1, floats())
        assertEquals(listOf(1, 100, 2, 5), codes("a", 3))
        assertEquals(0, floats())
        bridge.showRewardAd("""{"type":1}""", "b") // no floating view for type 1
        idle(1)
        assertEquals(listOf(0, 1), listOf(floats(), codes("b").first()))
    }

    @Test
    fun theLoadingPopupOfAShowBelongsToTheScreenThatShowsIt() {
        bridge.showRewardAd("{}", "a")
        // The first show is left running and its screen finished. The second screen's show must
        // build its loading popup on its own context.
        idle(4)
        act.finish()
        val second = Robolectric.buildActivity(MainWebAct::class.java).setup()
        (shadowOf(second.get().webView).getJavascriptInterface(MainWebAct.JS_NAME) as JsInterface).showRewardAd("{}", "b")
        idle()
        assertEquals(second.get(), (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
        second.pause().stop().destroy()
    }

    @Test
    fun failedLoadsSendMinusOneToTheShowAndMinusTwoToTheEcpmQuery() {
        // An empty app id makes loads fail: the show answers -1 and the eCPM query answers -2.
        sdkAppId("")
        bridge.showRewardAd("{}", "a")
        assertEquals(listOf(-1), codes("a", 4))
        bridge.getRewardEcpm("{}", "e")
        assertEquals(listOf(-2), codes("e"))
    }

    @Test
    fun type3PlaysAFreshHighEcpmAdAndType1DropsTheFilter() {
        bridge.setUserId("""{"userId":"u1"}""", "u")
        idle() // an eCPM 10 ad is cached now: type 3 must not play it
        // Type 3 skips the cached eCPM 10 ad and plays one at 40. Type 1 plays 10 again, and after
        // setHighEcpm 55, type 3 reports 55.
        bridge.showRewardAd("""{"type":3,$tb}""", "a")
        val a = answers("a", 4)
        assertEquals("40", a.data(1))
        assertEquals("40", JSONObject(a.data(100)).getString("ecpm"))
        bridge.showRewardAd("""{"type":1,$tb}""", "b")
        assertEquals("10", answers("b", 4).data(1))
        bridge.setHighEcpm("""{"ecpm":"55"}""", "h")
        bridge.showRewardAd("""{"type":3,$tb}""", "c")
        assertEquals("55", answers("c").data(100).let { JSONObject(it).getString("ecpm") })
    }

    @Test
    fun adnFilterChoosesTheNetworkAndTheEcpmQueryAnswersFromTheCache() {
        // The first query caches an ad from network 16. After the filter switches, the second
        // query still answers from that cache, so both answers match.
        bridge.adnFilter("""{"ylhState":"1","ksState":"0"}""", "f")
        bridge.getRewardEcpm("{}", "e")
        idle()
        bridge.adnFilter("""{"ylhState":"0","ksState":"1"}""", "f")
        bridge.getRewardEcpm("{}", "e") // a new load would serve network 19
        assertEquals(
            List(2) { """1 {"ecpm":"10","network_id":16}""" },
            answers("e").map { "${it.getInt("code")} ${it.getString("data")}" }
        )
    }

    @Test
    fun setUserIdPreloadsTheAdThatTheNextShowPlaysEvenWhileItStillLoads() {
        bridge.setUserId("""{"userId":"u1"}""", "u")
        assertEquals(listOf(1), codes("u"))
        sdkAppId("") // loads fail from now on: only the preloaded ad can play
        bridge.showRewardAd("{}", "a")
        assertEquals(listOf(1, 100, 2, 5), codes("a", 4))
        // A show that comes while the preload still loads plays it, also after an ad has played.
        sdkAppId(TB_APPID)
        bridge.setUserId("""{"userId":"u1"}""", "u")
        bridge.showRewardAd("{}", "b")
        assertEquals(listOf(1, 100), codes("b"))
    }

    @Test
    fun interstitialSendsEcpmReportThenCloseAndAFailedLoadMinusOne() {
        bridge.showIntersAd("{}", "i")
        val shown = answers("i")
        assertEquals(setOf(1, 100), shown.map { it.getInt("code") }.toSet())
        assertEquals("10", shown.data(1))
        assertEquals(2, answer("i", 3).getInt("code"))
        // Called with a null listener, the interstitial still sends its 100 report to "k".
        NewInterAdUtils.loadExpressAd(act, act.webView, "k", null) // the report needs no listener
        assertEquals(listOf(100), codes("k"))
        sdkAppId("")
        bridge.showIntersAd("{}", "j")
        assertEquals(listOf(-1), codes("j"))
    }

    @Test
    fun nativeAdPutsItsOwnViewInTheContainerAndHideEmptiesIt() {
        val box = act.findViewById<FrameLayout>(R.id.native_ad_container)
        // The native ad's own layout goes into native_ad_container, which becomes visible. Hiding
        // removes every child and sets GONE.
        bridge.showNativeAd("{}", "n")
        idle()
        assertEquals(View.VISIBLE, box.visibility)
        assertEquals("广告标题", box.findViewById<TextView>(R.id.native_ad_title).text.toString())
        bridge.hideNativeAd("{}", "n")
        idle()
        assertEquals(listOf(0, View.GONE), listOf(box.childCount, box.visibility))
    }

    @Test
    fun superRewardAsksForUsageAccessThenSendsTheScreenshotOfAClickedAd() {
        val params = """{"need_permission":1,"time":2}"""
        // With usage access refused, the super reward answers nothing and opens the usage-access
        // settings instead.
        usage(AppOpsManager.MODE_ERRORED)
        bridge.startSuperRewardAd(params, "s")
        assertEquals(listOf<Int>(), codes("s", 4))
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).nextStartedActivity.action)

        usage(AppOpsManager.MODE_ALLOWED)
        bridge.startSuperRewardAd(params, "s")
        assertEquals(listOf(1, 100), codes("s"))
        // Marking the ad as clicked makes the next step send code 101 with a Base64 PNG
        // screenshot; bytes 1 to 3 of the decoded image spell "PNG".
        RewardAdMobUtils.isClick = true
        assertEquals(listOf(1, 100), codes("s", 1))
        val shot = answer("s", 1)
        assertEquals(101, shot.getInt("code"))
        assertEquals("PNG", Base64.getDecoder().decode(shot.getString("data")).copyOfRange(1, 4).decodeToString())

        idle(2) // that ad closes
        bridge.startSuperRewardAd(params, "r")
        idle()
        RewardAdMobUtils.isClick = true
        // resetSuperReward on a clicked super reward ends it, so "r" gets 1, 100, 2 and 5.
        bridge.resetSuperReward("{}", "r")
        assertEquals(listOf(1, 100, 2, 5), codes("r", 4))
    }
}
