/*
 * Downloads a file on a background thread into a temp file under the public appdownload folder,
 * then renames it to apkName, so the final name exists only after a complete download. The
 * listener receives progress as whole-percent strings on the UI thread, once per change. The last
 * report has isEnd set to true, with "100" on success or "0" on any failure.
 */
package com.renlezo.shuiyu.utils

import android.app.Activity
import android.os.Environment
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载安装包到公共目录 appdownload 下，文件名为 apkName。
 * 进度经 activity.runOnUiThread 回到主线程报告，排在调用方之后发出的主线程任务之后。
 */
class DownloadService(private val activity: Activity, private val apkName: String) {

    interface OnDownloadProgress {
        fun onDownloadStatus(apkName: String, isEnd: Boolean, progress: String)
    }

    fun startDownloadApk(url: String, listener: OnDownloadProgress) {
        Thread {
            val dir = Environment.getExternalStoragePublicDirectory("appdownload")
            val tmp = File(dir, "$apkName.tmp")
            try {
                dir.mkdirs()
                val conn = URL(url).openConnection()
                // Connections that are not HTTP skip the status check.
                if (conn is HttpURLConnection && conn.responseCode !in 200..299) {
                    throw IOException("HTTP " + conn.responseCode)
                }
                // 长度未知时一直报 "0"，直到完成
                val total = conn.contentLengthLong
                var done = 0L
                var lastPercent = -1
                conn.inputStream.use { input ->
                    tmp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val len = input.read(buffer)
                            if (len == -1) break
                            output.write(buffer, 0, len)
                            done += len
                            // Example: 2,500,000 of 10,000,000 bytes gives 25; coerceAtMost caps
                            // the value at 100 when more bytes arrive than were declared.
                            val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                report(listener, false, percent.toString())
                            }
                        }
                    }
                }
                val file = File(dir, apkName)
                // Deleting first lets the rename replace an earlier download with the same name.
                file.delete()
                if (!tmp.renameTo(file)) {
                    throw IOException("rename failed")
                }
                report(listener, true, "100")
            } catch (e: Exception) {
                // 失败不留文件
                tmp.delete()
                report(listener, true, "0")
            }
        }.start()
    }

    private fun report(listener: OnDownloadProgress, isEnd: Boolean, progress: String) {
        activity.runOnUiThread { listener.onDownloadStatus(apkName, isEnd, progress) }
    }
}
