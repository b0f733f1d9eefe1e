/*
 * Hosts the H5 page in an X5WebView and connects it to native code. initView wires the web view, a
 * WebViewModel and a JsInterface registered under JS_NAME. initData then registers for EventBus,
 * observes the view model's LiveData and loads the page URL. An EventBus message of type 309 loads
 * an express native ad with this activity as its listener, and the render callbacks fill or hide
 * nativeAdContainer; type 310 clears the container. The back key walks the page's history before
 * leaving the screen.
 */
package com.renlezo.shuiyu.act

import android.Manifest
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.renlezo.shuiyu.R
import com.renlezo.shuiyu.act.webinterface.JsInterface
import com.renlezo.shuiyu.act.webinterface.WebViewModel
import com.renlezo.shuiyu.advert.NativeAdUtils
import com.renlezo.shuiyu.advert.listener.OnInteractionAdListener
import com.renlezo.shuiyu.base.BaseActivity
import com.renlezo.shuiyu.utils.eventbus.MessageEvent
import com.renlezo.shuiyu.utils.toast
import com.renlezo.shuiyu.view.x5.X5WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

/**
 * The main screen: the H5 page with its JavaScript bridge, and the native-ad container.
 */
class MainWebAct : BaseActivity(), OnInteractionAdListener {

    lateinit var webView: X5WebView
    /**
     * Public so other code can reach the bridge through this activity, as SuperRewardManager does.
     */
    lateinit var jsInterface: JsInterface
    private lateinit var nativeAdContainer: FrameLayout
    private lateinit var webViewModel: WebViewModel

    override fun setLayoutId(): Int = R.layout.act_main_web

    override fun initView() {
        setStatusBar(true, false)
        webView = findViewById(R.id.web_view)
        nativeAdContainer = findViewById(R.id.native_ad_container)
        webViewModel = ViewModelProvider(this).get(WebViewModel::class.java)
        jsInterface = JsInterface(this, webView, webViewModel)
        // The interface must be added before the page loads; BaseActivity calls initView before
        // initData, which calls loadUrl.
        webView.addJavascriptInterface(jsInterface, JS_NAME)
        // 长按网页图片保存到相册
        webView.setOnLongClickListener {
            val result = webView.hitTestResult
            // Returning true consumes the long press only on an image, so other long presses keep
            // the web view's default handling.
            if (result.type == WebView.HitTestResult.IMAGE_TYPE ||
                result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            ) {
                // A hit with no URL passes an empty string to the view model.
                webViewModel.saveImage(this, result.extra ?: "")
                true
            } else {
                false
            }
        }
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy; onMessageEvent is delivered on the main
        // thread, as its @Subscribe annotation asks.
        EventBus.getDefault().register(this)
        webViewModel.statusBarLD.observe(this) { setStatusBar(it, false) }
        webViewModel.saveImageLD.observe(this) { toast(if (it) "保存成功" else "保存失败") }
        webView.loadUrl(getString(R.string.h5_url))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            // The result comes back through onRenderSuccess or onError below.
            309 -> NativeAdUtils.loadExpressAd(this, this)
            310 -> {
                nativeAdContainer.removeAllViews()
                nativeAdContainer.visibility = View.GONE
            }
        }
    }

    override fun onRenderSuccess(view: View) {
        // Old views are removed first, so repeated renders never stack ads in the container.
        nativeAdContainer.removeAllViews()
        nativeAdContainer.addView(view)
        nativeAdContainer.visibility = View.VISIBLE
    }

    override fun onError() {
        // Any earlier ad views are not removed here, only hidden with the container.
        nativeAdContainer.visibility = View.GONE
    }

    /**
     * 申请存储和读取设备ID所需的权限
     */
    fun requestPermissionForMain() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
        // Asks only when at least one of the three permissions is missing; the result goes to
        // EasyPermissions through onRequestPermissionsResult, with request code
        // REQUEST_PERMISSIONS.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale), REQUEST_PERMISSIONS, *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops EventBus from delivering events to an activity that is
        // being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        // 网页中调用原生方法的对象名: window.android
        const val JS_NAME = "android"
        private const val REQUEST_PERMISSIONS = 100
    }
}
