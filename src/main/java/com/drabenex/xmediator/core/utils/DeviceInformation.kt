/*
 * Derives a device id by hashing the Android ID with MD5 and returning the digest as upper-case
 * hex. It returns an empty string when the Android ID is null or empty, or when MD5 is
 * unavailable.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal class DeviceInformation(private val context: Context) {

    fun getDeviceId(): String {
        var deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        deviceId = if (TextUtils.isEmpty(deviceId)) "" else md5(deviceId).uppercase()
        return deviceId
    }

    private fun md5(value: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(value.toByteArray())
            val bytes = md.digest()
            val sb = StringBuilder()
            for (i in bytes.indices) {
                var hex = Integer.toHexString(bytes[i].toInt() and 0xFF)
                // Pads each byte to two hex characters: byte 0x0A gives "a", which is padded to
                // "0a", so a 16-byte digest always yields 32 characters.
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }
}
