/*
 * Builds pipe-joined device identifier strings and keeps them in public fields. Each getter fills
 * its field only while it is empty, so a non-empty value is reused and an empty one is recomputed
 * on the next call. getAuth and getAuth2 combine the Android ID, the per-slot IMEI string and the
 * OAID read through MkUtil in two different orders. getBundleStr joins package, brand, OS release,
 * app version and device name, and md5 hashes any string to lowercase hex.
 */
package com.renlezo.shuiyu.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.renlezo.shuiyu.MyProApp
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceInfoHelper {

    var authStr = ""
    var androidId = ""
    var imei = ""
    var userAgent = ""
    var authStr2 = ""
    var bundleTxt = ""
    var oaidTxt = ""


    /**
     * Prefers the value under sp.oaid, falls back to sp.cn_oaid, and keeps whichever is non-empty;
     * if both are empty, storage is read again next time.
     */
    fun getOaid(): String {
        try {
            if (TextUtils.isEmpty(oaidTxt)) {
                if (!TextUtils.isEmpty(MkUtil.getString("sp.oaid"))) {
                    oaidTxt = MkUtil.getString("sp.oaid").toString()
                } else if (!TextUtils.isEmpty(MkUtil.getString("sp.cn_oaid"))) {
                    oaidTxt = MkUtil.getString("sp.cn_oaid").toString()
                }
            }
        } catch (e: Exception) {
        }

        return oaidTxt
    }


    /**
     * Layout is androidId|imei|oaid, where imei already carries its own separators: Android ID A,
     * IMEI string X|Y and OAID O give A|X|Y|O; with no IMEI it is A|||O, and with no OAID A|X|Y||.
     */
    fun getAuth(context: Context): String {
        try {
            if (TextUtils.isEmpty(authStr)) {
                val androidIdStr = getAndroidIdStr(context)
                val imeiStr = getIMEIStr(context)
                val oaid = getOaid()

                // When both the Android ID and IMEI are empty nothing is stored and an empty
                // string is returned, so the next call tries again.
                if (!TextUtils.isEmpty(androidIdStr) || !TextUtils.isEmpty(imeiStr)) {
                    val sb = StringBuffer()
                    if (!TextUtils.isEmpty(androidIdStr)) {
                        sb.append(androidIdStr)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    if (!TextUtils.isEmpty(imeiStr)) {
                        sb.append(imeiStr)
                        sb.append("|")
                    } else {
                        sb.append("||")
                    }
                    if (!TextUtils.isEmpty(oaid)) {
                        sb.append(oaid)
                    } else {
                        sb.append("|")
                    }
                    authStr = sb.toString()
                }
            }
            return authStr
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception the caller gets three separators, and that value is not stored.
            return "|||"
        }
    }

    /**
     * Same parts in the order imei|oaid|androidId: X|Y, O and A give X|Y|O|A, and with no OAID
     * X|Y||A.
     */
    fun getAuth2(context: Context): String {
        try {
            if (TextUtils.isEmpty(authStr2)) {
                val androidIdStr = getAndroidIdStr(context)
                val imeiStr = getIMEIStr(context)
                val oaid = getOaid()

                if (!TextUtils.isEmpty(androidIdStr) || !TextUtils.isEmpty(imeiStr)) {
                    val sb = StringBuffer()
                    if (!TextUtils.isEmpty(imeiStr)) {
                        sb.append(imeiStr)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    if (!TextUtils.isEmpty(oaid)) {
                        sb.append(oaid)
                        sb.append("|")
                    } else {
                        sb.append("|")
                    }
                    if (!TextUtils.isEmpty(androidIdStr)) {
                        sb.append(androidIdStr)
                    } else {
                        sb.append("|")
                    }
                    authStr2 = sb.toString()
                }
            }
            return authStr2
        } catch (e: Exception) {
            e.printStackTrace()
            return "|||"
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and stores it; any exception returns an empty string
     * without storing.
     */
    fun getAndroidIdStr(context: Context): String {
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
            return androidId
        } catch (e: Exception) {
            return ""
        }
    }

    fun getIMEIStr(context: Context): String {
        try {
            if (TextUtils.isEmpty(imei)) {
                // From API 23 each SIM slot is queried by index through reflection.
                if (Build.VERSION.SDK_INT >= 23) {
                    val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    var simCount = telephonyManager.phoneCount
                    val sb = StringBuffer()

                    // A phone count of 0 is treated as two slots.
                    if (simCount == 0) {
                        simCount = 2
                    }

                    for (i in 0 until simCount) {
                        try {
                            val deviceId = telephonyManager.javaClass.getMethod("getImei", Int::class.java).invoke(telephonyManager, i) as String
                            sb.append(deviceId)
                            // Only slot 0 is followed by a separator, so two slots give X|Y and a
                            // single slot gives X|.
                            if (i == 0) {
                                sb.append("|")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            try {
                                // If getImei(slot) throws, getDeviceId(slot) is tried; if both
                                // throw, that slot adds nothing, slot 0's separator included.
                                val deviceId = telephonyManager.javaClass.getMethod("getDeviceId", Int::class.java).invoke(telephonyManager, i) as String
                                sb.append(deviceId)
                                if (i == 0) {
                                    sb.append("|")
                                }
                            } catch (e2: Exception) {
                            }
                        }
                    }

                    imei = sb.toString()
                } else {
                    // Below API 23 the no-argument getImei is tried first, then deviceId, and
                    // either result gets a trailing separator, so X becomes X|.
                    val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    try {
                        val deviceId = telephonyManager.javaClass.getMethod("getImei").invoke(telephonyManager) as String
                        imei = "$deviceId|"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        if (TextUtils.isEmpty(imei)) {
                            // A null deviceId leaves imei empty.
                            imei = telephonyManager.deviceId?.let { "$it|" } ?: ""
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // An empty result is looked up again on later calls because the field stays empty.
            return imei
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 获取软件版本名称
     */
    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        try {
            // Returns the versionName of this app's own package; a lookup failure is printed and
            // gives an empty string.
            return packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取应用的包名
     */
    fun getPackageName(context: Context): String {
        val packageManager = context.packageManager
        try {
            // Looks up the package by context.packageName and returns its packageName; a failure
            // gives an empty string.
            return packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Hashes the UTF-8 bytes of content and writes each digest byte as two lowercase hex digits,
     * giving 32 characters.
     */
    fun md5(content: String): String {
        val buf = StringBuffer()
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            val byteMessage = messageDigest.digest(content.toByteArray())

            for (b in byteMessage) {
                // Masking with 0xFF maps a negative byte into 0..255: byte -1 becomes ff, and byte
                // 10 becomes a, padded below to 0a.
                var str = Integer.toHexString(0xFF and b.toInt())
                if (str.length < 2) {
                    str = "0$str"
                }

                buf.append(str)
            }

            return buf.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取当前应用包名|品牌|Android系统版本号|应用版本名|设备名
     * @return String
     */

    fun getBundleStr(): String {
        try {
            if (TextUtils.isEmpty(bundleTxt)) {
                // Built once in the form package|brand|release|version|device, with the version
                // read through MyProApp.CONTEXT; later calls return the stored text.
                bundleTxt = "com.renlezo.shuiyu|${Build.BRAND}|${Build.VERSION.RELEASE}|${getVersionName(MyProApp.CONTEXT)}|${Build.DEVICE}"
            }
            return bundleTxt
        } catch (e: Exception) {
            return ""
        }
    }
}
