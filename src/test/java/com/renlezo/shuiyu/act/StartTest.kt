/*
 * Drives the launcher screen with Robolectric's paused main looper, advancing its clock with idle
 * so SplashAct's timed work fires in order. On a device that passes the checks, the splash ad
 * appears after about two seconds, and later the main screen opens with the page URL and the
 * JavaScript bridge. On a device that fails one check, a blocking dialog shows and no main screen
 * opens. Each test first makes the build look like a release phone, and the main screen is built
 * from the very intent the splash started.
 */
package com.renlezo.shuiyu.act

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.widget.FrameLayout
import com.renlezo.shuiyu.PageShadow
import com.renlezo.shuiyu.R
import com.renlezo.shuiyu.act.webinterface.JsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
class StartTest {

    /**
     * Runs before each test and again at the start of each loop case. It resets only these three
     * Build values, not Settings.Global, so the ADB case, placed last, leaves the earlier cases
     * unaffected.
     */
    @Before
    fun lookLikeAPhone() {
        // The device checks pass with these values; the second test breaks them one at a time
        // ("ranchu" hardware for the emulator check, "test-keys" tags for the root check).
        ShadowBuild.setFingerprint("Xiaomi/venus/venus:13/TKQ1.220829.002/V14.0.23.0:user/release-keys")
        ShadowBuild.setHardware("qcom")
        ShadowBuild.setTags("release-keys")
    }

    /**
     * Builds SplashAct as the launcher would start it and takes it through its start-up states
     * with setup().
     */
    private fun launch() = Robolectric.buildActivity(
        SplashAct::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get()

    /**
     * Moves the looper clock forward by millis and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun launcherShowsTheSplashAdThenOpensTheMainScreenWithThePageAndItsBridge() {
        val splash = launch()
        val container = splash.findViewById<FrameLayout>(R.id.splash_container)
        // At 1900 ms the container is still empty, and at 2100 ms it holds the ad, so the ad
        // arrives between these two points.
        idle(1900)
        assertEquals(0, container.childCount)
        idle(200)
        assertEquals(1, container.childCount)
        assertNull(shadowOf(splash).nextStartedActivity)

        // After 3000 ms more (5100 ms in all), the splash has started the main screen and is
        // finishing itself.
        idle(3000)
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainWebAct::class.java.name, started.component!!.className)
        assertTrue(splash.isFinishing)

        // Starting MainWebAct from the captured intent checks that the intent carries everything
        // the main screen needs.
        val controller = Robolectric.buildActivity(MainWebAct::class.java, started).setup()
        val main = controller.get()
        val page = shadowOf(main.webView)
        assertEquals(main.getString(R.string.h5_url), page.lastLoadedUrl)
        assertTrue(page.getJavascriptInterface(MainWebAct.JS_NAME) is JsInterface)

        // A second 101 (back from an ad click) opens no second main screen.
        splash.handler.sendEmptyMessage(101)
        idle(0)
        assertNull(shadowOf(splash).nextStartedActivity)
        controller.pause().stop().destroy()
    }

    @Test
    fun aDeviceThatFailsACheckGetsTheBlockingDialogAndNoMainScreen() {
        // Each case pairs a change that fails one device check with the exact message its dialog
        // must show.
        val cases = listOf<Pair<() -> Unit, String>>(
            { ShadowBuild.setHardware("ranchu") } to "请不要使用模拟器",
            { ShadowBuild.setTags("test-keys") } to "请关闭Root之后再试",
            { Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ADB_ENABLED, 1); Unit } to "检查到您的手机打开了USB调试，\n请关闭USB调试后继续使用本软件"
        )
        for ((breakDevice, text) in cases) {
            lookLikeAPhone()
            breakDevice()
            val splash = launch()
            // 2000 ms lets the check run and the dialog appear. The later 5000 ms shows that no
            // main screen starts while the dialog is open.
            idle(2000)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals(text, shadowOf(dialog).message.toString())
            idle(5000)
            assertNull(shadowOf(splash).nextStartedActivity)
            // Pressing the positive button finishes the splash.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle(0)
            assertTrue(splash.isFinishing)
        }
    }
}
