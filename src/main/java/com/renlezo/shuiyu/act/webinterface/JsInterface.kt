/*
 * Connects a web page in an X5WebView to native Android features such as device info, app
 * downloads, ads, payments, sharing, login, local storage and usage-time tracking. Each
 * @JavascriptInterface method receives a JSON parameter string and the name of a JS function. It
 * does its work in a runnable posted to the shared main-thread Handler, then answers by calling
 * that function with a JSON string built by getCallbackBean and delivered by postCallback.
 * downloadApk writes the download fields isFinish, curAppName and curProgress, and
 * getDownloadStatus reads them, so progress is only known for the most recently started download.
 * Results that arrive later from SDKs go to listener objects that are given this instance and the
 * method name.
 */
package com.renlezo.shuiyu.act.webinterface

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import com.lahm.library.EasyProtectorLib
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.netease.htprotect.HTProtect
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.renlezo.shuiyu.MyProApp
import com.renlezo.shuiyu.act.MainWebAct
import com.renlezo.shuiyu.advert.NewInterAdUtils
import com.renlezo.shuiyu.advert.RewardAdMobUtils
import com.renlezo.shuiyu.advert.RewardFilterUtils
import com.renlezo.shuiyu.manager.SuperRewardManager
import com.renlezo.shuiyu.manager.WechatPaySDK
import com.renlezo.shuiyu.sdk.AlipaySDK
import com.renlezo.shuiyu.utils.AppUtils
import com.renlezo.shuiyu.utils.BitmapConverter
import com.renlezo.shuiyu.utils.BitmapUtils
import com.renlezo.shuiyu.utils.DeviceInfoHelper
import com.renlezo.shuiyu.utils.DownloadService
import com.renlezo.shuiyu.utils.FileUtils
import com.renlezo.shuiyu.utils.GlideEngine
import com.renlezo.shuiyu.utils.MkUtil
import com.renlezo.shuiyu.utils.NotificationUtils
import com.renlezo.shuiyu.utils.Utils
import com.renlezo.shuiyu.utils.eventbus.MessageEvent
import com.renlezo.shuiyu.utils.extension.CheckPhoneState
import com.renlezo.shuiyu.utils.toast
import com.renlezo.shuiyu.view.x5.X5WebView

import java.io.File

import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * H5与原生协议类
 */
class JsInterface(val activity: Activity, val myWebview: X5WebView, val webViewModel: WebViewModel) {

    /**
     * Bound to the main looper. Bridge methods may be invoked off the main thread, so activity,
     * WebView and SDK calls are posted here first, and postCallback posts its JS call here too.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Starts as true, so a status query made before any download reports the file state rather
     * than progress. downloadApk sets it to false once a download starts, and getDownloadStatus
     * reports progress only while it is false.
     */
    var isFinish = true
    /**
     * Holds the file name of the latest download: taskId and packageName joined with no separator,
     * plus .apk. getDownloadStatus compares the queried task against it to decide whether that
     * task is the one in progress.
     */
    var curAppName = ""
    /**
     * Holds the latest progress text. It is reset to "0" when a download starts and is returned as
     * the progress field while isFinish is false.
     */
    var curProgress = ""
    // 标记是否已经开始计时
    private var isTaskStart: Boolean = false

    //////////////////////////////////////   基础信息   ///////////////////////////////////////////

    /**
     * 获取设备基础信息
     */
    @JavascriptInterface
    fun getDeviceInfo(paramsJson: String, method: String) {
        // Collects build properties plus app version, channel and package into one JSON object.
        // The object's text is returned as the data string with code 1.
        handler.post {
            val data = JSONObject()
            data.put("release", Build.VERSION.RELEASE)
            data.put("osv", Build.VERSION.SDK_INT)
            data.put("model", Build.MODEL)
            data.put("device", Build.DEVICE)
            data.put("brand", Build.BRAND)
            data.put("board", Build.BOARD)
            data.put("manufacturer", Build.MANUFACTURER)
            data.put("app_ver", DeviceInfoHelper.getVersionName(activity))
            data.put("channel", MyProApp.instance!!.umChannelName)
            data.put("package", DeviceInfoHelper.getPackageName(activity))
            data.put("alias", "shuiyuv2")
            data.put("sdk_ver", "1.1")
            postCallback(method, getCallbackBean(1, data.toString(), "获取成功"))
        }
    }

    /**
     * Parses packageName and checks installation on the calling thread, then posts the result:
     * code 1 if installed, 2 if not. When the packageName key is absent, no callback is sent at
     * all. A JSON parse error answers 101 with the exception message.
     */
    @JavascriptInterface
    fun appInstalled(paramsJson: String, method: String) {
        try {
            val params = JSONObject(paramsJson)
            if (params.has("packageName")) {
                val statusInstalled= Utils.checkAppInstalled(activity, params.getString("packageName"))
                handler.post {
                    if (statusInstalled) {
                        postCallback(method, getCallbackBean(1, "", "应用已安装"))
                    } else {
                        postCallback(method, getCallbackBean(2, "", "应用未安装"))
                    }
                }
            }
        } catch (e: Exception) {
            postCallback(method, getCallbackBean(101, "", e.message.toString()))
        }
    }

    /**
     * 应用下载
     */
    @JavascriptInterface
    fun downloadApk(paramsJson: String, method: String) {
        Log.e("downloadApk****", paramsJson)
        // Decisions run in this order. An already installed app answers 4. An empty downloadUrl
        // answers 2. An existing APK at the target path starts installation and answers 3.
        // Otherwise a download starts and answers 1, and its progress is then read through
        // getDownloadStatus.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                val taskId = params.getString("taskId")
                val packageName = params.getString("packageName")
                val downloadUrl = params.getString("downloadUrl")
                if (Utils.checkAppInstalled(activity, packageName)) {
                    postCallback(method, getCallbackBean(4, "", "已安装"))
                } else {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        // The target is the public appdownload folder plus taskId and packageName
                        // joined with no separator. For example, taskId 12 and com.a.b give
                        // 12com.a.b.apk. getDownloadStatus rebuilds the same path, so the two must
                        // stay in step.
                        val path = Environment.getExternalStoragePublicDirectory("appdownload").path + File.separator + "$taskId$packageName.apk"
                        if (FileUtils.apkIsExist(path)) {
                            Utils.installApkByGuide(activity, path)
                            postCallback(method, getCallbackBean(3, "", "开始安装"))
                        } else {
                            // curProgress and curAppName are set before the download starts and
                            // isFinish is cleared after. A status query matching this name then
                            // reports progress until isFinish becomes true again.
                            curProgress = "0"
                            curAppName = "$taskId$packageName.apk"
                            val downloadService = DownloadService(activity, curAppName)
                            // DownloadProgressListener is handed this instance, so progress and
                            // completion for this download can be written back into the shared
                            // fields.
                            downloadService.startDownloadApk(downloadUrl, DownloadProgressListener(this))
                            isFinish = false
                            postCallback(method, getCallbackBean(1, "", "开启进度监听"))
                        }
                    } else {
                        isFinish = true
                        postCallback(method, getCallbackBean(2, "", "下载失败"))
                    }
                }
            } catch (e: Exception) {
                // A missing key or parse error marks no download as in progress and answers 101
                // with the exception message.
                isFinish = true
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    @JavascriptInterface
    fun getDownloadStatus(paramsJson: String, method: String) {
        // Codes: 1 installed, 2 downloading (with a progress field), 3 APK file present but not
        // installed, 4 not downloaded or failed. Any exception also answers 4 and clears the
        // in-progress state.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                val taskId = params.getString("taskId")
                val packageName = params.getString("packageName")
                // An installed app ends tracking by setting isFinish, even when the queried task
                // is not the current download.
                if (Utils.checkAppInstalled(activity, packageName)) {
                    postCallback(method, getCallbackBean(1, "", "安装完成"))
                    isFinish = true
                } else {
                    // Only the download started last by downloadApk can report progress. Any other
                    // task falls through to the installation and file checks in the outer else.
                    if (curAppName == "$taskId$packageName.apk") {
                        if (isFinish) {
                            if (Utils.checkAppInstalled(activity, packageName)) {
                                postCallback(method, getCallbackBean(1, "", "安装完成"))
                            } else {
                                val path = Environment.getExternalStoragePublicDirectory("appdownload").path + File.separator + "$taskId$packageName.apk"
                                if (FileUtils.apkIsExist(path)) {
                                    postCallback(method, getCallbackBean(3, "", "下载完成未安装"))
                                } else {
                                    postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
                                }
                            }
                        } else {
                            // Progress is the text last stored in curProgress. For example, right
                            // after a download starts, the data is {"progress":"0"}.
                            val data = JSONObject()
                            data.put("progress", curProgress)
                            postCallback(method, getCallbackBean(2, data.toString(), "下载中"))
                        }
                    } else {
                        if (Utils.checkAppInstalled(activity, packageName)) {
                            postCallback(method, getCallbackBean(1, "", "安装完成"))
                        } else {
                            val path = Environment.getExternalStoragePublicDirectory("appdownload").path + File.separator + "$taskId$packageName.apk"
                            if (FileUtils.apkIsExist(path)) {
                                postCallback(method, getCallbackBean(3, "", "下载完成未安装"))
                            } else {
                                postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                isFinish = true
                postCallback(method, getCallbackBean(4, "", "未下载或下载失败"))
            }
        }
    }

    @JavascriptInterface
    fun openApp(paramsJson: String, method: String) {
        // taskId only decides whether a callback is sent. With a non-empty taskId the page gets
        // code 1 before the launch; without one the app opens with no callback. A missing
        // packageName answers 101, and so does an app that is not installed (code 2).
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                var taskId = ""
                if (params.has("taskId")) {
                    taskId = params.getString("taskId")
                }
                val packageName = params.getString("packageName")
                if (Utils.checkAppInstalled(activity, packageName)) {
                    if (!TextUtils.isEmpty(taskId)) {
                        postCallback(method, getCallbackBean(1, "", "打开App"))
                        Utils.openApp(activity, packageName)
                    } else {
                        Utils.openApp(activity, packageName)
                    }
                } else {
                    postCallback(method, getCallbackBean(2, "", "应用未安装"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    @JavascriptInterface
    fun openBrower(paramsJson: String, method: String) {
        // Opens url with an ACTION_VIEW intent and leaves the choice of handler to the system.
        // Success sends no callback. Bad JSON, a missing url, or no activity able to handle it
        // answer 101.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                activity.startActivity(Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(params.getString("url"))
                })
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    @JavascriptInterface
    fun copyText(paramsJson: String, method: String) {
        // A toast is shown only when show is present and true. A missing copyText or unparsable
        // JSON answers 2. Otherwise the answer is code 1 whether or not show was given.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                Utils.copy(activity, params.getString("copyText"))
                if (params.has("show")) {
                    if (params.getBoolean("show")) {
                        activity.toast("复制成功!")
                    }
                }
                postCallback(method, getCallbackBean(1, "", "复制成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "复制失败"))
            }
        }
    }

    @JavascriptInterface
    fun getClipboardText(paramsJson: String, method: String) {
        // The clipboard is read one second after the call, not at once. The result comes back as
        // {"text":...} with code 1, or code 2 on any error.
        handler.postDelayed({
            try {
                val data = JSONObject()
                data.put("text", Utils.getCopyText(activity))
                postCallback(method, getCallbackBean(1, data.toString(), "获取成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "获取失败"))
            }
        }, 1000)
    }

    @JavascriptInterface
    fun back(paramsJson: String, method: String) {
        // Navigates back in the WebView history. No callback is sent.
        handler.post {
            myWebview.goBack()
        }
    }

    @JavascriptInterface
    fun finish(paramsJson: String, method: String) {
        // Closes the hosting activity, which ends the page as well. No callback is sent.
        handler.post {
            activity.finish()
        }
    }

    @JavascriptInterface
    fun isRoot(paramsJson: String, method: String) {
        // data carries the result as the text true or false with code 1. An error sends no
        // callback.
        handler.post {
            try {
                val checkIsRoot = EasyProtectorLib.checkIsRoot()
                postCallback(method, getCallbackBean(1, checkIsRoot.toString(), "判断是否为root"))
            } catch (e: Exception) {

            }
        }
    }

    @JavascriptInterface
    fun isEmulator(paramsJson: String, method: String) {
        // Like isRoot, data is the text true or false with code 1.
        handler.post {
            val checkIsRunningInEmulator = EasyProtectorLib.checkIsRunningInEmulator(activity, null)
            postCallback(method, getCallbackBean(1, checkIsRunningInEmulator.toString(), "判断是否为模拟器"))
        }
    }

    @JavascriptInterface
    fun toast(hint: String) {
        // Takes the message itself, with no JSON and no callback name. Empty text is ignored, and
        // nothing is ever returned to the page.
        handler.post {
            try {
                if (!TextUtils.isEmpty(hint)) {
                    activity.toast(hint)
                }
            } catch (e: Exception) {

            }
        }
    }

    //////////////////////////////////////   用于状态栏操作   ///////////////////////////////////////////
    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    fun getStatusBarHeight(paramsJson: String, method: String) {
        // Returns {"height":n} using the value from Utils.getStatusBarHeight, or code 2 on error.
        handler.post {
            try {
                val data = JSONObject()
                data.put("height", Utils.getStatusBarHeight(activity))
                postCallback(method, getCallbackBean(1, data.toString(), "获取成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "获取失败"))
            }
        }
    }

    @JavascriptInterface
    fun setStatusBarColor(paramsJson: String, method: String) {
        // isdark defaults to false when absent and is handed to the view model. A non-boolean
        // value throws and the call is dropped, leaving the status bar as it was. No callback is
        // sent in any case.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                val isDark = if (params.has("isdark")) {
                    params.getBoolean("isdark")
                } else {
                     false
                }
                webViewModel.setStatusBar(isDark)
            } catch (e: Exception) {

            }
        }
    }

    //////////////////////////////////////   用于登录操作   ///////////////////////////////////////////

    @JavascriptInterface
    fun logout(paramsJson: String, method: String) {
        // Only acknowledges with code 1. Nothing native is cleared here.
        handler.post {
            try {
                postCallback(method, getCallbackBean(1, "", "退出完成"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    //////////////////////////////////////   用于分配设备ID操作   ///////////////////////////////////////////

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    fun getDeviceIds(paramsJson: String, method: String) {
        // Wraps DeviceInfoHelper.getAuth in {"deviceId":...} and answers code 1.
        handler.post {
            val data = JSONObject()
            data.put("deviceId", DeviceInfoHelper.getAuth(activity))
            postCallback(method, getCallbackBean(1, data.toString(), "获取成功"))
        }
    }

    //////////////////////////////////////   用于广告操作   ///////////////////////////////////////////
    /**
     * 显示激励视频
     */
    @JavascriptInterface
    fun showRewardAd(paramsJson: String, method: String) {
        // Optional userId, type and code_id fall back to an empty user, type 0 and a fixed code
        // id. The ad outcome reaches the page through RewardAdListener, while a parse error
        // answers -1 at once.
        handler.post {
            try {
                Log.e("****显示激励：", paramsJson)
                val params = JSONObject(paramsJson)
                var userId = ""
                var type = 0
                var codeId = "YOUR_REWARD_CODE_ID"
                if (params.has("userId")) {
                    userId = params.getString("userId")
                }
                if (params.has("type")) {
                    type = params.getInt("type")
                }
                if (params.has("code_id")) {
                    codeId = params.getString("code_id")
                }
                RewardAdMobUtils.showAdvert(activity, userId, codeId, type, myWebview,  method, RewardAdListener(this, method))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(-1, "", e.message.toString()))
            }
        }
    }

    /**
     * 显示插屏广告
     */

    @JavascriptInterface
    fun showIntersAd(paramsJson: String, method: String) {
        // Uses MyProApp.curActivity, not the constructor activity, to host the ad. The result is
        // handled by InterstitialListener with the same method name.
        handler.post {
            NewInterAdUtils.loadExpressAd(MyProApp.curActivity!!, myWebview, method, InterstitialListener(this, method))
        }
    }
    //////////////////////////////////////   用于显示通知   ///////////////////////////////////////////
    @JavascriptInterface
    fun showNotify(paramsJson: String, method: String) {
        // Both title and content keys must exist, otherwise the answer is -1. On success the
        // notification is created and code 1 is sent. Any exception answers -1 with a generic
        // message.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("title") && params.has("content")) {
                    NotificationUtils.getInstance()!!.createNotificationForNormal(activity,
                        params.optString("title"), params.optString("content"))
                    postCallback(method, getCallbackBean(1, "", "发送成功"))
                } else {
                    postCallback(method, getCallbackBean(-1, "", "参数缺失"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(-1, "", "发生错误"))
            }
        }
    }

    @JavascriptInterface
    fun showNativeAd(paramsJson: String, method: String) {
        // Posts a MessageEvent with code 309 and an empty payload to the default EventBus. Display
        // is left to whichever subscriber handles that code, and success sends no callback.
        handler.post {
            try {
                EventBus.getDefault().post(MessageEvent(309, ""))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    @JavascriptInterface
    fun hideNativeAd(paramsJson: String, method: String) {
        // Posts a MessageEvent with code 310 and an empty payload to the default EventBus. Only a
        // thrown error sends a callback, with code 2.
        handler.post {
            try {
                EventBus.getDefault().post(MessageEvent(310, ""))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }

    @JavascriptInterface
    fun setToken(paramsJson: String, method: String) {
        // Stores token under sp.access_token through MkUtil. If token is missing, nothing is
        // stored and no callback is sent.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("token")) {
                    MkUtil.put("sp.access_token", params.optString("token"))
                    postCallback(method, getCallbackBean(1, "", "设置token成功"))
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    fun getToken(paramsJson: String, method: String) {
        // Returns AppUtils.getToken() directly as the data string with code 1.
        handler.post {
            postCallback(method, getCallbackBean(1, AppUtils.getToken(), "返回token"))
        }
    }
    //////////////////////////////////////   用于获取图片   ///////////////////////////////////////////

    /**
     * 选择图片
     */
    @JavascriptInterface
    fun choosePic(paramsJson: String, method: String) {
        // Opens the gallery limited to images and a single selection. The pick is delivered to
        // ChoosePicListener, and errors are swallowed with no callback.
        handler.post {
            try {
                PictureSelector.create(activity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1) //最多一张
                    .forResult(ChoosePicListener(this, method))
            } catch (e: Exception) {

            }
        }
    }

    /**
     * 检测设备状态
     */
    @JavascriptInterface
    fun checkDeviceState(paramsJson: String, method: String) {
        // Checks run in a fixed order and stop at the first failure, so only one reason is ever
        // reported: emulator 301, root 302, Xposed 303, a non-empty accessibility result 304,
        // usbStatus true 305, Wi-Fi proxy 306. Code 1 comes only when all checks pass. A rooted
        // emulator, for example, reports 301.
        handler.post {
            try {
                if (EasyProtectorLib.checkIsRunningInEmulator(activity, null)) {
                    postCallback(method, getCallbackBean(301, "", "请不要使用模拟器"))
                    return@post
                }
                if (EasyProtectorLib.checkIsRoot()) {
                    postCallback(method, getCallbackBean(302, "", "暂不支持Root手机"))
                    return@post
                }
                if (CheckPhoneState.checkXposedExists()) {
                    postCallback(method, getCallbackBean(303, "", "你使用的是Xposed设备，请关闭"))
                    return@post
                }
                if (!TextUtils.isEmpty(CheckPhoneState.isAccessibilityEnabled(activity))) {
                    postCallback(method, getCallbackBean(304, "", "请关闭所有无障碍辅助功能"))
                    return@post
                }
                if (CheckPhoneState.usbStatus(activity)) {
                    postCallback(method, getCallbackBean(305, "", "请关闭USB调试"))
                    return@post
                }
                if (AppUtils.isWifiProxy(activity)) {
                    postCallback(method, getCallbackBean(306, "", "请关闭异常网络"))
                    return@post
                }
                postCallback(method, getCallbackBean(1, "", "设备本地检测正常"))
            } catch (e: Exception) {

            }
        }
    }

    /**
     * 申请权限
     */
    @JavascriptInterface
    fun requestPermission(paramsJson: String, method: String) {
        // The permission dialog is only requested when hosted in MainWebAct, yet code 1 is sent
        // either way. The code means the call was made, not that permissions were granted.
        handler.post {
            try {
                if (activity is MainWebAct) {
                    activity.requestPermissionForMain()
                }
                postCallback(method, getCallbackBean(1, "", "申请权限弹窗"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(-1, "", "申请权限失败"))
            }
        }
    }

    @JavascriptInterface
    fun startSuperRewardAd(paramsJson: String, method: String) {
        // Defaults are an empty userId, a fixed code id, need_permission 1 and time 30. Values are
        // passed as they are to SuperRewardManager together with the WebView and method name, and
        // parse errors are swallowed.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                var userId = ""
                var codeId = "YOUR_REWARD_CODE_ID"
                var needPermission = 1
                var delayTime = 30
                if (params.has("userId")) {
                    userId = params.getString("userId")
                }
                if (params.has("code_id")) {
                    codeId = params.getString("code_id")
                }
                if (params.has("need_permission")) {
                    needPermission = params.getInt("need_permission")
                }
                if (params.has("time")) {
                    delayTime = params.getInt("time")
                }
                SuperRewardManager.getInstance()!!.startSuperRewardAd(activity, myWebview, method, userId, codeId, needPermission, delayTime)
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun resetSuperReward(paramsJson: String, method: String) {
        // Resets the manager's status. No callback is sent, and errors are swallowed.
        handler.post {
            try {
                SuperRewardManager.getInstance()!!.reSetStatus()
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun getPackagePermission(paramsJson: String, method: String) {
        // Opens the usage settings screen. Code 1 means the screen was opened, not that access was
        // granted; hasPackagePermission reports that.
        handler.post {
            try {
                AppUtils.openUsageSetting(activity)
                postCallback(method, getCallbackBean(1, "", "跳转权限设置"))
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun hasPackagePermission(paramsJson: String, method: String) {
        // Answers code 1 when AppUtils reports usage permission granted, otherwise 101.
        handler.post {
            try {
                if (AppUtils.isGrantedUsagePermission(activity)) {
                    postCallback(method, getCallbackBean(1, "", "权限已获取"))
                } else {
                    postCallback(method, getCallbackBean(101, "", "未获取读取安装列表权限"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun setTaskStartTime(paramsJson: String, method: String) {
        // Stores the app's current usage time for pkg_name under sp.task_start_time plus task_id.
        // For example, task 7 uses key sp.task_start_time7. This is the baseline that
        // getTaskUsedTime later subtracts, so calling it again for the same task restarts the
        // count.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("task_id") && params.has("pkg_name")) {
                    isTaskStart = true
                    MkUtil.put("sp.task_start_time" + params.getString("task_id"), AppUtils.getTimePkgUsed(activity, params.getString("pkg_name")))
                    postCallback(method, getCallbackBean(1, "", "记录任务开始时间"))
                } else {
                    postCallback(method, getCallbackBean(-1, "", "请传入对应task_id或包名"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun getTaskUsedTime(paramsJson: String, method: String) {
        // Reports current usage time minus the stored baseline. For example, 125000 now and 80000
        // stored give data "45000", in whatever unit getTimePkgUsed returns. A negative current
        // value answers -2, and a missing task_id or pkg_name answers -1.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("task_id")) {
                    if (params.has("pkg_name")) {
                        val timeNow = AppUtils.getTimePkgUsed(activity, params.getString("pkg_name"))
                        if (timeNow >=0) {
                            val timeStart = MkUtil.getLong("sp.task_start_time" + params.getString("task_id"))!!
                            postCallback(method, getCallbackBean(1, (timeNow-timeStart).toString(), "试玩时间"))
                        } else {
                            postCallback(method, getCallbackBean(-2, "", "使用时间获取异常"))
                        }
                    } else {
                        postCallback(method, getCallbackBean(-1, "", "请传入对应包名"))
                    }
                } else {
                    postCallback(method, getCallbackBean(-1, "", "请传入对应task_id"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun resetTaskStatus(paramsJson: String, method: String) {
        handler.post {
            try {
                // Clears only the in-memory flag. Stored start times stay in MkUtil.
                isTaskStart = false
                postCallback(method, getCallbackBean(1, "", "重置任务状态"))
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun setLocString(paramsJson: String, method: String) {
        // Stores any key/value pair from the page directly in MkUtil. Page keys therefore share
        // one namespace with the sp.* keys this class writes, such as sp.user_id.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("key") && params.has("value")) {
                    MkUtil.put(params.getString("key"), params.getString("value"))
                    postCallback(method, getCallbackBean(1, "", "保存成功"))
                } else {
                    postCallback(method, getCallbackBean(-1, "", "缺少必要参数"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun getLocString(paramsJson: String, method: String) {
        // Returns the stored value, converted with toString, as the data string. A missing key
        // parameter answers -1.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("key")) {
                    postCallback(method, getCallbackBean(1, MkUtil.getString(params.getString("key")).toString(),"获取成功") )
                } else {
                    postCallback(method, getCallbackBean(-1, "", "缺少key"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun setUserId(paramsJson: String, method: String) {
        // Only a non-empty userId is stored under sp.user_id, and only then is a reward ad
        // preloaded. A missing or empty userId both fall through to -1, and return@post keeps
        // success from also sending that failure.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("userId")) {
                    val userId = params.getString("userId")
                    if (userId.isNotEmpty()) {
                        MkUtil.put("sp.user_id", params.getString("userId"))
                        RewardAdMobUtils.preLoadReward(activity)
                        postCallback(method, getCallbackBean(1, "", "设置userId成功"))
                        return@post
                    }
                }
                postCallback(method, getCallbackBean(-1, "", "缺少userId"))
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun weChatWithdraw(paramsJson: String, method: String) {
        // Passes auth_query to WechatPaySDK.bfAuth. Code 1 means the call was made, not what it
        // produced.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("auth_query")) {
                    WechatPaySDK.bfAuth(activity ,params.getString("auth_query"))
                    postCallback(method, getCallbackBean(1, "", "调用成功"))
                } else {
                    postCallback(method, getCallbackBean(-1, "", "缺少参数"))
                }
            } catch (e: Exception) {
            }
        }
    }

    //////////////////////////////////////   网易易盾SDK  ///////////////////////////////////
    @JavascriptInterface
    fun getYDToken(paramsJson: String, method: String) {
        // Requests the token asynchronously with timeout argument 3000. The result goes to
        // YdTokenListener along with the method name.
        handler.post {
            try {
                HTProtect.getTokenAsync(3000, "YOUR_YIDUN_BUSINESS_ID", YdTokenListener(this, method))
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun getRewardEcpm(paramsJson: String, method: String) {
        // The value arrives through RewardEcpmListener. A thrown error answers -2 with data "0".
        handler.post {
            try {
                RewardAdMobUtils.getRewardLoadEcpm(activity, RewardEcpmListener(this, method))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(-2, "0", "获取发生错误"))
            }
        }
    }

    @JavascriptInterface
    fun setHighEcpm(paramsJson: String, method: String) {
        // Stores ecpm as text under sp.reward_hight_ecpm, or answers -1 when ecpm is absent.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                if (params.has("ecpm")) {
                    MkUtil.put("sp.reward_hight_ecpm", params.getString("ecpm"))
                    postCallback(method, getCallbackBean(1, "", "设置成功"))
                } else {
                    postCallback(method, getCallbackBean(-1, "", "缺少key"))
                }
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun adnFilter(paramsJson: String, method: String) {
        // ylhState and ksState are read as strings and converted to Int. A missing key or
        // non-numeric text answers -1.
        handler.post {
            try {
                val params = JSONObject(paramsJson)
                RewardFilterUtils.filterAdn(params.getString("ylhState").toInt(), params.getString("ksState").toInt())
                postCallback(method, getCallbackBean(1, "", "过滤成功"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(-1, "", "过滤失败"))
            }
        }
    }

    //////////////////////////////////////   用于账号登录分享   ///////////////////////////////////////////

    /**
     * 微信授权
     */
    @JavascriptInterface
    fun wechatAuth(paramsJson: String, method: String) {
        // Checks for the com.tencent.mm package first and answers 101 if it is absent. UMShareAPI
        // then fetches the platform info, delivered to WechatAuthListener.
        handler.post {
            try {
                if (!Utils.checkAppInstalled(activity, "com.tencent.mm")) {
                    postCallback(method, getCallbackBean(101, "", "确认微信是否安装!"))
                    return@post
                }
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, WechatAuthListener(this, method))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", "确认微信是否安装!"))
            }
        }
    }

    /**
     * 分享功能
     */
    @JavascriptInterface
    fun sharePlatform(paramsJson: String, method: String) {
        handler.post {
            try {
                // platform values 1 to 4 map to WeChat, WeChat Moments, QQ and QZone. Any other
                // number keeps WeChat, and a non-numeric value answers 101.
                val params = JSONObject(paramsJson)
                var umShareMedia = SHARE_MEDIA.WEIXIN
                when (params.getString("platform").toInt()) {
                    1 -> umShareMedia = SHARE_MEDIA.WEIXIN
                    2 -> umShareMedia = SHARE_MEDIA.WEIXIN_CIRCLE
                    3 -> umShareMedia = SHARE_MEDIA.QQ
                    4 -> umShareMedia = SHARE_MEDIA.QZONE
                }
                var web: UMWeb? = null
                var umImage: UMImage? = null
                // A web link needs a non-empty shareUrl plus shareTitle and shareContent, and
                // shareImg then becomes its thumbnail. Without a full link, shareImg alone shares
                // a picture. With neither, the action is shared with no media.
                if (params.has("shareUrl") && !TextUtils.isEmpty(params.getString("shareUrl")) && params.has(
                        "shareTitle"
                    ) && params.has("shareContent")
                ) {
                    web = UMWeb(params.getString("shareUrl"))
                    web.setTitle(params.getString("shareTitle"))
                    if (params.has("shareImg")) web.setThumb(UMImage(activity, params.getString("shareImg")))
                    web.setDescription(params.getString("shareContent"))
                } else if (params.has("shareImg")) {
                    umImage = UMImage(activity, params.getString("shareImg"))
                }
                val shareAction = ShareAction(activity).setPlatform(umShareMedia)
                if (web != null) {
                    shareAction.withMedia(web)
                }
                if (umImage != null) {
                    shareAction.withMedia(umImage)
                }
                // The outcome of the share is reported through SharePlatformListener with the same
                // method name.
                shareAction.setCallback(SharePlatformListener(this, method)).share()
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(101, "", e.message.toString()))
            }
        }
    }

    ////////////////////////////////////////////  获取渠道字段  //////////////////////////////////////////
    /**
     * 获取友盟渠道名
     */
    @JavascriptInterface
    fun getUmChannel(paramsJson: String, method: String) {
        handler.post {
            try {
                // Returns the application's umChannelName as plain text data with code 1, or code
                // 2 with the exception message if that fails.
                postCallback(method, getCallbackBean(1, MyProApp.instance!!.umChannelName, "获取渠道名"))
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", e.message.toString()))
            }
        }
    }
////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 支付宝支付功能
     */
    @JavascriptInterface
    fun aliPay(paramsJson: String, method: String) {
        handler.post {
            // A missing orderInfo answers 2. Otherwise AlipaySDK.pay receives the WebView and
            // method name, and no callback is sent from here.
            val params = JSONObject(paramsJson)
            if (params.has("orderInfo")) {
                AlipaySDK.pay(activity, myWebview, params.getString("orderInfo"), method)
            } else {
                postCallback(method, getCallbackBean(2, "", "未获取到订单信息"))
            }
        }
    }

    /**
     * 支付宝授权登录
     */
    @JavascriptInterface
    fun aliPayAuth(paramsJson: String, method: String) {
        handler.post {
            // A missing authInfo answers 2. Otherwise AlipaySDK.aliPayAuth gets the WebView and
            // method name along with the auth string.
            val params = JSONObject(paramsJson)
            if (params.has("authInfo")) {
                AlipaySDK.aliPayAuth(activity, myWebview, params.getString("authInfo"), method)
            } else{
                postCallback(method, getCallbackBean(2, "", "未获取到授权信息"))
            }
        }
    }

    /**
     * 微信支付功能
     */
    @JavascriptInterface
    fun wechatPay(paramsJson: String, method: String) {
        handler.post {
            val params = JSONObject(paramsJson)
            // All five keys must be present, else the answer is -1. The whole JSON object then
            // goes to WechatPaySDK.pay with the method name, and no callback is sent here on
            // success.
            if (params.has("partnerId") && params.has("prepayId") && params.has("nonceStr") && params.has(
                    "timeStamp"
                ) && params.has("sign")
            ) {
                WechatPaySDK.pay(params, method)
            } else {
                postCallback(method, getCallbackBean(-1, "", "参数错误"))
            }
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    fun saveImageUrl(paramsJson: String, method: String) {
        handler.post {
            try {
                val params = JSONObject(paramsJson)

                if (params.has("url")) {
                    // Saving is attempted only when both storage permissions are held. Code 1 only
                    // says the save was started, as its own message states. Otherwise the answer
                    // is code 2.
                    if (EasyPermissions.hasPermissions(
                            activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                        BitmapUtils.saveImageUrl(activity, params.optString("url"))
                        postCallback(method, getCallbackBean(1, "", "操作成功，但不一定保存成功"))
                    } else {
                        postCallback(method, getCallbackBean(2, "", "权限未获取"))
                    }

                } else {
                    postCallback(method, getCallbackBean(2, "", "获取参数错误"))
                }
            } catch (e: Exception) {
                postCallback(method, getCallbackBean(2, "", "保存出错啦"))
            }
        }
    }

    /**
     * 截屏保存到相册，并以base64回调给js
     * @param method
     */
    internal fun getImageBase64(method: String) {
        // Captures the current activity's decor view as a bitmap, saves it to the gallery, and
        // sends it Base64-encoded with code 101. Any failure is swallowed. Without
        // @JavascriptInterface it is not exposed to the page.
        try {
            runBlocking {
                val backImg = BitmapUtils.getViewBitmap(MyProApp.curActivity!!.window.decorView)!!
                BitmapUtils.saveBitmapGallery(activity, backImg)
                val encodeBase64ToString = BitmapConverter.convertBitmap2String(backImg)
                postCallback(method, getCallbackBean(101, encodeBase64ToString, "点击了广告上传base64位截屏"))
            }
        } catch (e: Exception) {
        }
    }

    ////////////////////////////////  一些返回接口的统一操作  //////////////////////////////
    /**
     * 返回JSON字符串
     */
    fun getCallbackBean(code: Int, data: String, msg: String): String {
        // Builds {"code":...,"data":...,"msg":...}. data is always a string, so JSON payloads
        // arrive as text that the page must parse a second time. Any message containing "Unable to
        // resolve host", the text of a DNS lookup failure, is replaced by a network error message.
        val callbackBean = JSONObject()
        callbackBean.put("code", code)
        callbackBean.put("data", data)
        if (msg.contains("Unable to resolve host")) {
            callbackBean.put("msg", "网络连接异常！")
        } else {
            callbackBean.put("msg", msg)
        }
        return callbackBean.toString()
    }

    /**
     * 回调Javascript
     */
    fun postCallback(method: String, callbackInfo: String) {
        // Posts to the main thread even when already on it, so the JS call runs after the current
        // runnable finishes. quickCallJs receives the function name and the JSON string.
        try {
            handler.post { myWebview.quickCallJs(method, callbackInfo) }
        } catch (ignored: Exception) {
        }
    }


}
