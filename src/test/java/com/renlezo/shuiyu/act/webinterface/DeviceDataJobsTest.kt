/*
 * Calls the bridge's device, app, download, clipboard, screen, storage, permission, usage-time and
 * image methods as the page would. It checks the coded answers sent back, read through answer, and
 * the side effects the Robolectric shadows record: started intents, toasts, notifications and
 * files. Helpers set up a fake device beforehand: installed packages, the usage-access mode, and
 * the Android id and IMEIs, with DeviceInfoHelper's cached fields emptied so they are read again.
 * Work that finishes off the main thread, such as the APK download and image saving, is awaited
 * with waitFor, which keeps running the main looper so posted answers arrive.
 */
package com.renlezo.shuiyu.act.webinterface

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.renlezo.shuiyu.BridgeTest
import com.renlezo.shuiyu.utils.DeviceInfoHelper
import com.renlezo.shuiyu.utils.MkUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.shadows.ShadowWebView
import com.sun.net.httpserver.HttpServer
import android.os.Environment
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DeviceDataJobsTest : BridgeTest() {

    /**
     * Registers pkg with the shadow package manager so lookups find it. It has no launcher
     * activity unless one is added, as otherApps does.
     */
    private fun install(pkg: String) {
        shadowOf(act.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    /**
     * Sets the usage-stats app op for this app's own uid. MODE_ALLOWED is the default;
     * MODE_DEFAULT or MODE_ERRORED take access away.
     */
    private fun usageAccess(mode: Int = AppOpsManager.MODE_ALLOWED) {
        shadowOf(act.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, act.applicationInfo.uid, act.packageName, mode
        )
    }

    /** A device with these ids, read afresh (DeviceInfoHelper keeps what it read). */
    private fun deviceIds(androidId: String, vararg imeis: String) {
        // Both joined auth strings, the Android id, the IMEI and the oaid are all emptied, so the
        // next read takes the values set below.
        DeviceInfoHelper.authStr = ""
        DeviceInfoHelper.authStr2 = ""
        DeviceInfoHelper.androidId = ""
        DeviceInfoHelper.imei = ""
        DeviceInfoHelper.oaidTxt = ""
        Settings.Secure.putString(act.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        val telephony = shadowOf(act.getSystemService(TelephonyManager::class.java))
        // The phone count decides how many IMEI slots the telephony shadow reports. Each vararg
        // IMEI goes into its slot, index 0 first.
        telephony.setPhoneCount(imeis.size)
        imeis.forEachIndexed { slot, imei -> telephony.setImei(slot, imei) }
    }

    @Test
    fun deviceAndAppInfo() {
        // One IMEI and no oaid, so the joined deviceId below is "aid|868|||": Android id first,
        // then the IMEI, then empty fields.
        deviceIds("aid", "868")

        // Each bridge call names the page function that gets the answer. The data field here is
        // itself JSON text and is parsed again.
        bridge.getDeviceInfo("{}", "info")
        val info = JSONObject(answer("info").getString("data"))
        assertEquals("com.renlezo.shuiyu", info.getString("package"))
        assertEquals("1.0.0", info.getString("app_ver"))
        assertEquals("official", info.getString("channel"))

        bridge.getDeviceIds("{}", "ids")
        assertEquals("aid|868|||", JSONObject(answer("ids").getString("data")).getString("deviceId"))

        bridge.getUmChannel("{}", "channel")
        assertEquals("official", answer("channel").getString("data"))

        bridge.getStatusBarHeight("{}", "bar")
        assertTrue(JSONObject(answer("bar").getString("data")).getInt("height") > 0)
    }

    @Test
    fun deviceIdsJoinEverySlotAndTheOaidInEachOrder() {
        deviceIds("A", "I1", "I2")
        // With oaidTxt emptied, the oaid is taken from the stored key sp.cn_oaid.
        MkUtil.put("sp.cn_oaid", "O")
        // The same ids in two orders: getAuth puts the Android id first (A|I1|I2|O), and getAuth2
        // moves it to the end (I1|I2|O|A).
        assertEquals("A|I1|I2|O", DeviceInfoHelper.getAuth(act))
        assertEquals("I1|I2|O|A", DeviceInfoHelper.getAuth2(act))
    }

    @Test
    fun deviceChecksForThePage() {
        bridge.isRoot("{}", "root")
        bridge.isEmulator("{}", "emulator")
        bridge.checkDeviceState("{}", "state")
        // Root and emulator answer the text "false" in data, not a JSON boolean.
        assertEquals("false", answer("root").getString("data"))
        assertEquals("false", answer("emulator").getString("data"))
        assertEquals(1, answer("state").getInt("code"))

        // Turning on USB debugging alone moves checkDeviceState from code 1 to 305; answer returns
        // the newest answer to "state".
        Settings.Global.putInt(act.contentResolver, Settings.Global.ADB_ENABLED, 1)
        bridge.checkDeviceState("{}", "state")
        assertEquals(305, answer("state").getInt("code"))
    }

    @Test
    fun otherApps() {
        install("com.example.game")
        // openApp needs a launcher activity for the package, so one is registered for this exact
        // launch intent.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game")
        shadowOf(act.packageManager).addResolveInfoForIntent(launch, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.example.game"; name = "Main" }
        })
        bridge.appInstalled("""{"packageName":"com.example.game"}""", "a")
        bridge.appInstalled("""{"packageName":"com.example.none"}""", "b")
        // appInstalled answers 1 for an installed package and 2 for one that is not installed.
        assertEquals(1, answer("a").getInt("code"))
        assertEquals(2, answer("b").getInt("code"))

        bridge.openApp("""{"packageName":"com.example.game","taskId":"1"}""", "open")
        assertEquals(1, answer("open").getInt("code"))
        assertEquals("com.example.game", shadowOf(act).nextStartedActivity.component!!.packageName)

        bridge.openBrower("""{"url":"https://example.com/x"}""", "web")
        // The browser intent is found only after idle, so openBrower starts it from a posted task;
        // openApp's activity was there at once.
        idle()
        val view = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/x", view.dataString)
    }

    /**
     * Polls up to 200 times, about 25 ms apart (roughly 5 s plus looper time). It runs the main
     * looper before each check so answers posted from worker threads arrive, then fails with
     * "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun apkDownloadAndInstall() {
        // The latch holds the response after its first half, so the download stays at 50% until
        // the test releases it.
        val rest = CountDownLatch(1)
        // Port 0 lets the system choose a free loopback port, which is read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/a.apk") { exchange ->
            exchange.sendResponseHeaders(200, 200)
            // The declared length is 200 bytes, but only 100 are sent before waiting for the latch
            // (at most 5 s), so progress reads 100/200 = "50".
            exchange.responseBody.write(ByteArray(100))
            exchange.responseBody.flush()
            rest.await(5, TimeUnit.SECONDS)
            exchange.responseBody.write(ByteArray(100))
            exchange.close()
        }
        server.start()
        // As on a phone, the public folders lie under external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("appdownload").parentFile!!.toPath())
        val host = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}"
        try {
            val params = """{"taskId":"9","packageName":"com.example.game","downloadUrl":"$host/a.apk"}"""
            bridge.downloadApk(params, "dl")
            // Code 1 means the download started. getDownloadStatus then answers 2 with the
            // progress while the download runs.
            assertEquals(1, answer("dl").getInt("code"))
            waitFor { bridge.curProgress == "50" }
            bridge.getDownloadStatus(params, "status")
            assertEquals(2, answer("status").getInt("code"))
            assertEquals("50", JSONObject(answer("status").getString("data")).getString("progress"))

            rest.countDown()
            waitFor { bridge.isFinish }
            bridge.getDownloadStatus(params, "status")
            assertEquals(3, answer("status").getInt("code"))
            // The file is named from the taskId followed by the package name, in the public
            // appdownload folder. A length of 200 shows both halves arrived.
            val apk = File(Environment.getExternalStoragePublicDirectory("appdownload"), "9com.example.game.apk")
            assertEquals(200L, apk.length())

            // downloadApk on a task whose file is complete answers 3 and starts the installer with
            // a FileProvider content URI rather than a file path.
            bridge.downloadApk(params, "dl")
            assertEquals(3, answer("dl").getInt("code"))
            val installer = shadowOf(act).nextStartedActivity
            assertEquals("content://com.renlezo.shuiyu.fileProvider/appdownload/9com.example.game.apk", installer.dataString)

            // Task 10 asks for a path the server has no context for, so the download fails and its
            // status becomes 4.
            val missing = """{"taskId":"10","packageName":"com.example.game","downloadUrl":"$host/none.apk"}"""
            bridge.downloadApk(missing, "dl")
            waitFor { bridge.isFinish }
            bridge.getDownloadStatus(missing, "status")
            assertEquals(4, answer("status").getInt("code"))

            // Once the package is installed, downloadApk answers 4 even though the APK file is
            // present.
            install("com.example.game")
            bridge.downloadApk(params, "dl")
            assertEquals(4, answer("dl").getInt("code"))
        } finally {
            // Stopping with no delay frees the port even when an assertion above fails.
            server.stop(0)
        }
    }

    @Test
    fun clipboard() {
        // With show set to true, the copy also toasts "复制成功!".
        bridge.copyText("""{"copyText":"邀请码 42","show":true}""", "copy")
        assertEquals(1, answer("copy").getInt("code"))
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())
        bridge.getClipboardText("{}", "paste")
        assertEquals("邀请码 42", JSONObject(answer("paste", 1).getString("data")).getString("text"))
    }

    @Test
    fun screen() {
        val page = shadowOf(act.webView)
        // The page is first made able to go back. goBack is recorded only after idle, so back runs
        // it from a posted task.
        page.setCanGoBack(true)
        bridge.back("{}", "back")
        idle()
        assertEquals(1, page.goBackInvocations)

        bridge.toast("你好")
        idle()
        assertEquals("你好", ShadowToast.getTextOfLatestToast())

        // isdark true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view.
        bridge.setStatusBarColor("""{"isdark":true}""", "bar")
        idle()
        assertTrue(act.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        bridge.showNotify("""{"title":"到账","content":"0.3元"}""", "notify")
        assertEquals(1, answer("notify").getInt("code"))
        // Exactly one notification must be posted, carrying the title and content from the params.
        val posted = shadowOf(act.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("到账", shadowOf(posted).contentTitle)
        assertEquals("0.3元", shadowOf(posted).contentText)
        // Without content, showNotify answers -1.
        bridge.showNotify("""{"title":"到账"}""", "notify")
        assertEquals(-1, answer("notify").getInt("code"))

        bridge.finish("{}", "finish")
        idle()
        assertTrue(act.isFinishing)
    }

    @Test
    fun localData() {
        // The token is stored locally and read back with getToken.
        bridge.setToken("""{"token":"t1"}""", "set")
        bridge.getToken("{}", "get")
        assertEquals("t1", answer("get").getString("data"))

        bridge.setLocString("""{"key":"k","value":"v"}""", "set")
        bridge.getLocString("""{"key":"k"}""", "get")
        assertEquals("v", answer("get").getString("data"))
        // A missing key makes both setLocString and getLocString answer -1.
        bridge.setLocString("""{"value":"v"}""", "bad1")
        bridge.getLocString("{}", "bad2")
        assertEquals(-1, answer("bad1").getInt("code"))
        assertEquals(-1, answer("bad2").getInt("code"))

        // setUserId stores the id under sp.user_id, the same store getLocString reads, so the
        // generic getter returns "u9".
        bridge.setUserId("""{"userId":"u9"}""", "user")
        assertEquals(1, answer("user").getInt("code"))
        bridge.getLocString("""{"key":"sp.user_id"}""", "get")
        assertEquals("u9", answer("get").getString("data"))

        bridge.logout("{}", "logout")
        assertEquals(1, answer("logout").getInt("code"))
    }

    @Test
    fun permissions() {
        // requestPermission answers 1 at once. The permission request it makes includes
        // READ_PHONE_STATE.
        bridge.requestPermission("{}", "perm")
        assertEquals(1, answer("perm").getInt("code"))
        assertTrue(shadowOf(act).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))

        // MODE_DEFAULT counts as no usage access and gives code 101. After MODE_ALLOWED the answer
        // is 1.
        usageAccess(AppOpsManager.MODE_DEFAULT)
        bridge.hasPackagePermission("{}", "has")
        assertEquals(101, answer("has").getInt("code"))
        usageAccess()
        bridge.hasPackagePermission("{}", "has")
        assertEquals(1, answer("has").getInt("code"))

        // getPackagePermission opens the usage-access settings screen from a posted task.
        bridge.getPackagePermission("{}", "open")
        idle()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).nextStartedActivity.action)
    }

    @Test
    fun trialTimeIsTheForegroundTimeSinceTheStart() {
        usageAccess()
        val usage = shadowOf(act.getSystemService(UsageStatsManager::class.java))
        // Adds a daily usage record for the game, stamped now, with the given total foreground
        // time.
        fun used(millis: Long) = usage.addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                .setFirstTimeStamp(System.currentTimeMillis()).setLastTimeStamp(System.currentTimeMillis())
                .setTotalTimeInForeground(millis).build()
        )
        // 60 000 ms are recorded before setTaskStartTime. After a further record of 45 000 ms,
        // getTaskUsedTime answers "45000", as text in data.
        used(60_000)
        bridge.setTaskStartTime("""{"task_id":"7","pkg_name":"com.example.game"}""", "start")
        assertEquals(1, answer("start").getInt("code"))
        used(45_000)
        bridge.getTaskUsedTime("""{"task_id":"7","pkg_name":"com.example.game"}""", "used")
        assertEquals("45000", answer("used").getString("data"))
        bridge.resetTaskStatus("{}", "reset")
        assertEquals(1, answer("reset").getInt("code"))
    }

    @Test
    fun images() {
        idle(1) // PictureSelector ignores a call that comes too soon after the clock's start
        // choosePic opens a PictureSelector screen. Its result comes through the selector's shared
        // result listener, which the test calls directly.
        bridge.choosePic("{}", "pic")
        idle()
        assertTrue(shadowOf(act).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val picked = File(act.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val listener = SelectorProviders.getInstance().selectorConfig.onResultCallListener
        // The picked file holds bytes 1, 2 and 3, which Base64 encodes as "AQID"; that text
        // becomes the answer's data.
        listener.onResult(arrayListOf(LocalMedia().apply { realPath = picked.path }))
        assertEquals("AQID", answer("pic").getString("data"))
        // Cancelling the selector answers -1.
        listener.onCancel()
        assertEquals(-1, answer("pic").getInt("code"))

        // Without the storage permissions, saveImageUrl answers 2.
        bridge.saveImageUrl("""{"url":"https://example.com/a.png"}""", "save")
        assertEquals(2, answer("save").getInt("code"))

        // A long press on a page image saves it and tells the user.
        val png = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        // A 4x4 PNG encoded into a data URI stands for an image on the page.
        val out = java.io.ByteArrayOutputStream().also { png.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val dataUri = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        // The long-press listener reads the WebView's hit-test result. IMAGE_TYPE with a data URI
        // makes it decode the image and save it under the public Pictures folder.
        shadowOf(act.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, dataUri))
        // The listener returns true, marking the long press as handled.
        assertTrue(shadowOf(act.webView).onLongClickListener.onLongClick(act.webView))
        idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertNotEquals(0, pictures.list()!!.size)

        // With the storage permission the image at the URL goes to the gallery, and its file is closed.
        val url = Uri.fromFile(File(act.cacheDir, "a.png").apply { writeBytes(out.toByteArray()) }).toString()
        shadowOf(act.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        bridge.saveImageUrl("""{"url":"$url"}""", "save")
        // Saving finishes off the main thread, so the second toast of this test marks its end.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val gallery = act.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "is_pending"), null, null, null)!!
        assertTrue(gallery.moveToFirst())
        // The gallery row's file must start with the PNG signature (bytes 1 to 3 spell "PNG") and
        // its is_pending column must be 0.
        assertEquals(listOf("PNG", "0"), listOf(File(gallery.getString(0)).readBytes().copyOfRange(1, 4).decodeToString(), gallery.getString(1)))
        // On Linux, /proc/self/fd lists this process's open descriptors. Resolving each link shows
        // whether the saved file is still open.
        val openFiles = File("/proc/self/fd").listFiles()!!.map { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        assertFalse(gallery.getString(0) in openFiles)

        // A long press on a page image at a URL that cannot be saved tells the user so.
        pictures.deleteRecursively()
        Files.createSymbolicLink(pictures.toPath(), File("/proc").toPath()) // a folder that takes no new file
        // Pictures is now a link to /proc, so the save fails and the long press must toast "保存失败".
        val url2 = Uri.fromFile(File(act.cacheDir, "b.png").apply { writeBytes(out.toByteArray()) }).toString()
        shadowOf(act.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url2))
        shadowOf(act.webView).onLongClickListener.onLongClick(act.webView)
        waitFor { ShadowToast.getTextOfLatestToast() == "保存失败" }
    }
}
