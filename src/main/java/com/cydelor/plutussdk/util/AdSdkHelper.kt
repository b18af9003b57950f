/*
 * Small helpers for an ad-related SDK. They read the device advertising ID, check whether an
 * activity matches a fixed list of package strings, and hash strings to hex MD5. The package list
 * is built once, when the object is first used, by Base64-decoding each entry as UTF-8.
 * isAdSdkActivity scans that list in order, and md5 uses toHexString to format the digest. No
 * method keeps state between calls.
 */
package com.cydelor.plutussdk.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Base64

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AdSdkHelper {
    private val utf8Charset = Charset.forName("UTF-8")
    /**
     * Order does not change the result, because isAdSdkActivity returns true on the first entry
     * found anywhere in the activity string.
     */
    private val adSdkPackages = arrayOf(
            String(Base64.decode("Y29tLmFkdGJpZC5zZGs=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmdvb2dsZS5hbmRyb2lkLmdtcy5hZHM=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmZhY2Vib29rLmFkcw==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnVuaXR5M2Quc2VydmljZXMuYWRz", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnZ1bmdsZQ==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmFkY29sb255", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmFwcGxvdmlu", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLm1vcHVi", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnRhcGpveQ==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmNoYXJ0Ym9vc3Q=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmJ5dGVkYW5jZS5zZGs=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmlyb25zb3VyY2Uuc2RrLmNvbnRyb2xsZXI=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLm15LnRhcmdldA==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLm1icmlkZ2UubXNkay4=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmNoYXJ0Ym9vc3RfaGVsaXVtLnNkaw==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnFxLmUuYWRz", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnNpZ21vYi53aW5kYWQ=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmt3YWQuc2RrLmFwaS5wcm94eQ==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("aW8ucHJlc2FnZS5pbnRlcnN0aXRpYWwudWk=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("bmV0LnB1Ym5hdGl2ZS5saXRlLnNkaw==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmNyb3NzcHJvbW90aW9uLnNkay4=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("YWRtb3N0LnNkay4=", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("YWRtb3N0LmFkc2VydmVyLg==", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmZsYXRhZHMuc2RrLnVp", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmlubW9iaS5hZHMucmVuZGVyaW5n", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLnBsdXR1cy5zZGsu", Base64.NO_WRAP), utf8Charset),
            String(Base64.decode("Y29tLmh1YXdlaQ==", Base64.NO_WRAP), utf8Charset),
            )

    /**
     * Produces lowercase hex with exactly two characters per byte, so a 16-byte MD5 digest becomes
     * a 32-character string.
     */
    private fun toHexString(b: ByteArray): String {
        val sb = StringBuilder()
        for (i in b.indices) {
            // Masking with 0xFF maps a negative byte to 0..255, so -1 becomes "ff" rather than
            // "ffffffff".
            val hex = Integer.toHexString(b[i].toInt() and 0xFF)
            // Integer.toHexString drops leading zeros, so 10 gives "a"; padding turns it into
            // "0a".
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * A null context fails at the !! with NullPointerException, which is not caught. The three
     * listed exceptions are printed and turned into the empty string. Play services forbids
     * calling getAdvertisingIdInfo on the main thread and throws IllegalStateException there,
     * which also propagates.
     */
    fun getAdvertisingId(context: Context?): String {
        return try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context!!)
            // A null id also becomes "", so callers cannot tell it apart from a failure.
            adInfo.id ?: ""
        } catch (e: IOException) {
            val msg = ""
            e.printStackTrace()
            msg
        } catch (e: GooglePlayServicesNotAvailableException) {
            val msg = ""
            e.printStackTrace()
            msg
        } catch (e: GooglePlayServicesRepairableException) {
            val msg = ""
            e.printStackTrace()
            msg
        }
    }

    /**
     * 判断当前Activity是否属于广告SDK
     */
    fun isAdSdkActivity(activity: Activity?): Boolean {
        if (activity == null) return false
        // Matches against toString(), which defaults to the class name plus "@" and a hash code.
        // An activity that overrides toString changes what is compared.
        val activityClassName = activity.toString()
        for (adSdkPackage in adSdkPackages) {
            // This is plain substring containment, so an entry may match anywhere in the string,
            // not only as a leading package prefix.
            if (activityClassName.contains(adSdkPackage)) {
                return true;
            }
        }
        return false;
    }


    fun md5(key: String): String {
        // Empty input returns "" without hashing.
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        try {
            val mDigest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8 by default, so the hash depends on the UTF-8
            // bytes.
            mDigest.update(key.toByteArray())
            return toHexString(mDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when MD5 is unavailable. It returns decimal String.hashCode, which has a
        // different format and can be negative; for example "a" gives "97".
        return key.hashCode().toString()
    }
}
