package com.pridebex.mitan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

object DeviceUtils {

    /**
     * The device id: the phone's IMEI when a SIM is ready and the platform gives it out, else
     * the Android id. Callers check READ_PHONE_STATE first.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun judgeSIM(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        var imei: String? = null
        if (tm != null && tm.simState == TelephonyManager.SIM_STATE_READY) {
            // Android 10 and later refuse it to ordinary apps.
            imei = try {
                tm.deviceId
            } catch (e: SecurityException) {
                null
            }
        }
        if (!imei.isNullOrEmpty()) {
            return imei
        }
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    @Suppress("UNUSED_PARAMETER")
    fun getPhoneModel(context: Context): String {
        return Build.MODEL
    }

    @Suppress("UNUSED_PARAMETER")
    fun getAndroidVersion(context: Context): String {
        return Build.VERSION.RELEASE
    }
}
