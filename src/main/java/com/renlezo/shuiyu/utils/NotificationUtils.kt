/*
 * Posts a simple notification that opens the app's launch activity when tapped and clears itself
 * after the tap. A lazily created shared instance comes from getInstance. On Android O and later,
 * the "normal" channel is created before the builder uses it.
 */
package com.renlezo.shuiyu.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.renlezo.shuiyu.R

/**
 * 通知工具
 */
class NotificationUtils private constructor() {

    companion object {
        private const val CHANNEL_ID = "normal"
        private var instance: NotificationUtils? = null

        fun getInstance(): NotificationUtils? {
            if (instance == null) {
                instance = NotificationUtils()
            }
            return instance
        }
    }

    /**
     * 发送普通通知，点击打开本应用
     */
    fun createNotificationForNormal(context: Context, title: String, content: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists keeps one channel, so calling this
            // on every notification adds no duplicates.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "普通通知", NotificationManager.IMPORTANCE_DEFAULT)
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
        // Without a launch intent, the notification still posts but does nothing when tapped.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            builder.setContentIntent(
                PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)
            )
        }
        // The id is the low 32 bits of the current time in milliseconds, so calls in different
        // milliseconds add new notifications instead of replacing earlier ones.
        manager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
