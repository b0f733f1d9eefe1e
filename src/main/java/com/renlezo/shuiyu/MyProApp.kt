/*
 * Sets up process-wide state when the app starts: it stores the application and its context in
 * companion fields, reads a channel name from the manifest meta-data, tracks the most recently
 * resumed activity through lifecycle callbacks, and starts the ad SDK with TB_APPID. Other code
 * reads CONTEXT and curActivity from here, so onCreate must run before they are used.
 */
package com.renlezo.shuiyu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.windmill.sdk.WindMillAd
import com.renlezo.shuiyu.advert.TB_APPID

/**
 * The application: keeps the app context and the resumed activity, reads the channel from the
 * manifest and starts the ad SDK.
 */
class MyProApp : Application() {

    /**
     * Set to "" when the meta-data entry is missing or reading it throws, so callers never see
     * null.
     */
    var umChannelName = ""

    override fun onCreate() {
        super.onCreate()
        instance = this
        CONTEXT = applicationContext
        umChannelName = try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: Exception) {
            ""
        }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                curActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only if the destroyed activity is still the tracked one, so an activity
                // resumed later stays tracked.
                if (curActivity == activity) curActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        WindMillAd.sharedAds().startWithAppId(this, TB_APPID)
    }

    companion object {
        var instance: MyProApp? = null
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var CONTEXT: Context
        // 当前处于前台的Activity
        var curActivity: Activity? = null
    }
}
