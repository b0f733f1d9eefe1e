/*
 * Template base for the app's screens. onCreate records the activity in AppManager, sets the
 * layout from setLayoutId, then calls initView and initData in that order, so subclasses can rely
 * on their views existing in initData. onDestroy removes the activity from AppManager again.
 * setStatusBar builds the system UI flags for status-bar icon colour and translucency.
 */
package com.renlezo.shuiyu.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renlezo.shuiyu.utils.AppManager

/**
 * Sets the layout, then runs initView and initData; keeps every open screen in AppManager.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context

    abstract fun setLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        AppManager.appManager?.addActivity(this)
        setContentView(setLayoutId())
        initView()
        initData()
    }

    /**
     * @param isDark 状态栏使用深色图标
     * @param isTranslucent 内容延伸到透明状态栏下
     */
    fun setStatusBar(isDark: Boolean, isTranslucent: Boolean) {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (isTranslucent) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        if (isDark) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The flags are assigned, not merged, so each call clears any flag it did not request.
        window.decorView.systemUiVisibility = flags
    }

    override fun onDestroy() {
        AppManager.appManager?.removeActivity(this)
        super.onDestroy()
    }
}
