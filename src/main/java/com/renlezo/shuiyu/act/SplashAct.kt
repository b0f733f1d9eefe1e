package com.renlezo.shuiyu.act

import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.text.TextUtils
import android.widget.FrameLayout

import com.lahm.library.EasyProtectorLib
import com.vise.utils.view.DialogUtil
import com.renlezo.shuiyu.R
import com.renlezo.shuiyu.advert.OnSplashListener
import com.renlezo.shuiyu.advert.SplashAdUtils
import com.renlezo.shuiyu.base.BaseActivity
import com.renlezo.shuiyu.utils.AppManager
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.utils.extension.CheckPhoneState

/**
 * Splash screen. It waits 2 s, runs the device checks, then loads the splash ad. Every route to
 * the main screen ends in message 101.
 */
class SplashAct : BaseActivity() {

    var mForceGoMain = false

    /**
     * Bound to the main looper, so message 101 from any callback starts and finishes activities on
     * the UI thread.
     */
    val handler: Handler =
        Handler(Looper.getMainLooper()) { msg ->
            when (msg.what) {
                101 -> {
                    val appManager = AppManager.appManager
                    // Skips starting MainWebAct when AppManager already finds one. A second 101
                    // (ad onNext, then onResume after a click) therefore does not open another
                    // main screen.
                    if (appManager?.findActivity(MainWebAct::class.java.name) == null) {
                        startActivity(Intent(mContext, MainWebAct::class.java))
                    }
                    finish()
                }
            }
            false
        }

    override fun setLayoutId(): Int = R.layout.act_splash

    override fun initView() {
        setStatusBar(false, false)

        // 本Activity不是任务根，且是由启动图标打开时，直接关闭
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN == action
                ) {
                    finish()
                }
            }
        }
    }

    override fun initData() {
        //闪屏起始页
        getInit()
    }

    fun getInit() {
        // Keeps the splash visible for 2000 ms before the checks. onDestroy removes this task if
        // the screen closes first.
        handler.postDelayed({ needShowAd() }, 2000)
    }

    /**
     * 获取开屏广告
     */
    fun needShowAd() {
        // When a check fails, a blocking dialog is shown and the ad is never loaded.
        if (!checkValidPhone()) return
        try {
            val container = findViewById<FrameLayout>(R.id.splash_container)
            SplashAdUtils.loadSplashAd(this, container, object : OnSplashListener {
                override fun onNext() {
                    jumpMain()
                }

                override fun onClick() {
                    // After an ad click the user leaves the app; this flag makes onResume jump to
                    // the main screen on return.
                    mForceGoMain = true
                }
            })
        } catch (e: Exception) {
            jumpMain()
        }
    }

    /**
     * Stops at the first failed check in this order: emulator, root, Xposed, accessibility, USB
     * debugging, Wi-Fi proxy. An exception from any check is swallowed and counts as passing.
     */
    private fun checkValidPhone(): Boolean {
        try {
            if (EasyProtectorLib.checkIsRunningInEmulator(this, null)) {
                showBlockingDialog("请不要使用模拟器")
                return false
            }
            if (EasyProtectorLib.checkIsRoot()) {
                showRootDialog()
                return false
            } else {
                if (CheckPhoneState.checkXposedExists()) {
                    showBlockingDialog("你使用的是Xposed设备，请关闭")
                    return false
                }
                // Any non-empty string from isAccessibilityEnabled counts as a service being on.
                if (!TextUtils.isEmpty(CheckPhoneState.isAccessibilityEnabled(this))) {
                    showBlockingDialog("请关闭所有无障碍辅助功能")
                    return false
                }
                if (CheckPhoneState.usbStatus(this)) {
                    showBlockingDialog("检查到您的手机打开了USB调试，\n请关闭USB调试后继续使用本软件")
                    return false
                }
                if (AppUtils.isWifiProxy(this)) {
                    showBlockingDialog("网络异常，请确认是否开启了VPN")
                    return false
                }
            }
        } catch (ignored: Exception) {
        }
        return true
    }

    private fun showBlockingDialog(msg: String) {
        // Back and outside taps cannot close this dialog; its only button finishes the splash.
        DialogUtil.dialogBuilder(this, "提醒", msg)
            .setCancelable(false)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()
    }

    private fun showRootDialog() {
        DialogUtil.dialogBuilder(this, "提醒", "请关闭Root之后再试")
            .setCancelable(false)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()
    }

    override fun onResume() {
        if (mForceGoMain) {
            jumpMain()
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops the pending delayed task and any queued 101, so nothing starts after
            // destruction.
            handler.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 跳转至主页
     */
    fun jumpMain() {
        handler.sendEmptyMessage(101)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
