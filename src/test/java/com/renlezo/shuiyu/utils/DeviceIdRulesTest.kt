package com.renlezo.shuiyu.utils

import android.provider.Settings
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceIdRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdsJoinEverySlotAndTheOaidInEachOrder() {
        DeviceInfoHelper.authStr = ""
        DeviceInfoHelper.authStr2 = ""
        DeviceInfoHelper.androidId = ""
        DeviceInfoHelper.imei = ""
        DeviceInfoHelper.oaidTxt = ""
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "A")
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setPhoneCount(2)
        telephony.setImei(0, "I1")
        telephony.setImei(1, "I2")
        MkUtil.put("sp.cn_oaid", "O")

        assertEquals("A|I1|I2|O", DeviceInfoHelper.getAuth(app))
        assertEquals("I1|I2|O|A", DeviceInfoHelper.getAuth2(app))
    }
}
