package com.renlezo.shuiyu

import android.os.Looper
import com.renlezo.shuiyu.act.MainWebAct
import com.renlezo.shuiyu.act.webinterface.JsInterface
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Opens MainWebAct as SplashAct does and drives the bridge that it registered, as the page does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
abstract class BridgeTest {

    lateinit var controller: ActivityController<MainWebAct>
    lateinit var act: MainWebAct
    lateinit var bridge: JsInterface

    @Before
    fun openMain() {
        PageShadow.scripts.clear()
        controller = Robolectric.buildActivity(MainWebAct::class.java).setup()
        act = controller.get()
        bridge = shadowOf(act.webView).getJavascriptInterface(MainWebAct.JS_NAME) as JsInterface
    }

    @After
    fun closeMain() {
        controller.pause().stop().destroy()
    }

    fun idle(seconds: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Runs what the call posted and returns the answers sent to the page function [method]. */
    fun answers(method: String = "cb", seconds: Long = 0): List<JSONObject> {
        idle(seconds)
        return PageShadow.answersTo(method)
    }

    fun answer(method: String = "cb", seconds: Long = 0): JSONObject = answers(method, seconds).last()
}
