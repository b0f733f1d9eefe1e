/*
 * Groups stateless Android helpers for checking whether a package is installed, launching it,
 * handing an APK file to the system installer, reading and writing plain clipboard text, and
 * converting between dp and px with the display density. Each method takes the Context or Activity
 * it needs and keeps no shared state. getStatusBarHeight reuses px2dp for its conversion.
 */
package com.renlezo.shuiyu.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object Utils {
    /**
     * 判断是否安装目标应用
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    fun checkAppInstalled(context: Context, packageName: String): Boolean {
        // A lookup failure, such as the package not being found, is caught and turned into null,
        // so the method answers false instead of throwing.
        val applicationInfo: ApplicationInfo? = try {
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
        } catch (e: Exception) {
            null
        }
        return applicationInfo != null
    }

    /**
     * 调用系统安装程序安装APK
     */
    fun installApkByGuide(activity: Activity, uriString: String) {

        val i = Intent(Intent.ACTION_VIEW)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val apkUri: Uri
        // On API 24 and above, the path is wrapped in a content URI from the FileProvider
        // registered under the app's package name plus ".fileProvider". Older versions pass a raw
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            apkUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", File(uriString))
        } else {
            apkUri = Uri.fromFile(File(uriString))
        }
        // The MIME type marks the data as an APK so that the system installer handles the intent.
        i.setDataAndType(apkUri, "application/vnd.android.package-archive")
        activity.startActivity(i)
    }


    /**
     * 用包名启动目标程序
     */
    fun openApp(context: Context, packageName: String) {

        // Any failure is caught and printed, including a missing launch intent for the package, so
        // the call returns silently when the app cannot be opened.
        try {
            val intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //复制到剪贴板
    fun copy(context: Context, string: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "app" is the clip label, and the text is stored as a single plain-text item.
        cm.setPrimaryClip(ClipData.newPlainText("app", string))
    }


    //获取复制的内容
    fun getCopyText(context: Context): String {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Only the first item's text is read. An empty clipboard, a clip with no items, or an item
        // without text all give an empty string.
        if (cm.hasPrimaryClip()) {
            val cd = cm.primaryClip
            if (cd != null && cd.itemCount > 0) {
                val item = cd.getItemAt(0)
                item.text?.let {
                    return item.text.toString()
                }
            }
        }
        return ""
    }


    //获取statusbar的高度
    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = -1
        //获取status_bar_height资源的ID
        try
        {
            // Looks up the platform dimension by name. The pixel size is then divided by density
            // and truncated to whole dp, so 63 px at density 2.625 gives 24. If any step throws,
            // 20 is returned.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            statusBarHeight = px2dp(
                context,
                statusBarHeight
            ).toInt()
        } catch (e: Exception) {
            return 20
        }
        return statusBarHeight
    }


    /**
     * dp转成px
     */
    fun dp2px(context: Context, dp: Int): Float {
        // Multiplies by the display density without rounding, so 16 dp at density 3.0 gives 48.0
        // px.
        return dp * (context.resources.displayMetrics.density)
    }

    /**
     * px转dp
     */
    fun px2dp(context: Context, px: Int): Float {
        // Divides by the display density, so 48 px at density 3.0 gives 16.0.
        return px / (context.resources.displayMetrics.density)
    }
}
