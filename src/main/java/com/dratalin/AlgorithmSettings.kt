/*
 * Top-level device and build helpers: reading the SIM serial, keeping the soft keyboard from
 * opening on an EditText, an exact screen-width check, parsing digits out of the device serial,
 * and deciding whether a device type uses TCP. The flavor flags each re-read App.instance().flavor
 * on every access, and algorithmType turns them into one numeric code by testing them in a fixed
 * order.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import java.util.regex.Matcher
import java.util.regex.Pattern

@SuppressLint("HardwareIds")
fun getSimSerialNumber(context: Context?, encrypt: Boolean = false): String {
    // A null context yields an empty string.
    if (context == null) return ""
    val telephonyManager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE)?.cast()
    // If the service, its conversion or the serial is null, sn becomes an empty string and is
    // returned unchanged.
    val sn: String = telephonyManager?.simSerialNumber ?: ""
    // a 20-digit serial is shortened to its last 6 digits unless the full one is asked for
    return if (encrypt || sn.length != 20) sn else sn.substring(sn.length - 6, sn.length)
}

fun disableShowSoftInput(et: EditText) {
    // Each reflective call has its own try, so if the first method is missing the second is still
    // attempted; every failure is silently ignored.
    try {
        var cls: Class<EditText> = EditText::class.java
        var setShowSoftInputOnFocus = cls.getMethod(
            "setShowSoftInputOnFocus",
            Boolean::class.java
        )
        setShowSoftInputOnFocus.isAccessible = true
        setShowSoftInputOnFocus.invoke(et, false)
    } catch (ignored: Exception) {
    }
    try {
        var cls: Class<EditText> = EditText::class.java
        var setSoftInputShownOnFocus = cls.getMethod(
            "setSoftInputShownOnFocus",
            Boolean::class.java
        )
        setSoftInputShownOnFocus.isAccessible = true
        setSoftInputShownOnFocus.invoke(et, false)
    } catch (ignored: Exception) {
    }
}

fun is5Inch(activity: Activity): Boolean {
    // Exact match only: any width other than 720 pixels returns false.
    return activity.resources.displayMetrics.widthPixels == 720
}

fun is5Inch(fragment: Fragment): Boolean {
    return fragment.resources.displayMetrics.widthPixels == 720
}

val algorithmType: Int
    get() {
        // Order matters: "facepasssoft" also makes isFacePassFlavor true, so it is tested first to
        // give 4 rather than 2; an unrecognised flavor gives -1.
        return if (isWffrFlavor) {
            1
        } else if (isBaiduOnline) {
            3
        } else if (isFacePassSoftFlavor) {
            4
        } else if (isFacePassFlavor) {
            2
        } else {
            -1
        }
    }


val isMonocularAlgorithm: Boolean
    get() = isFacePassFlavor

val isWffrFlavor: Boolean
    get() = "wffr" == App.instance().flavor

val isFacePassFlavor: Boolean
    get() {
        val flavor: String = App.instance().flavor
        when (flavor.hashCode()) {
            // The hash check is followed by an exact string comparison, so only "facepass" or
            // "facepasssoft" return true.
            497533934 -> if (flavor == "facepass") {
                return true
            }

            -1151463144 -> if (flavor == "facepasssoft") {
                return true
            }
        }
        return false
    }

val isBaiduOnline: Boolean
    get() = "baiduonline" == App.instance().flavor

val isFacePassSoftFlavor: Boolean
    get() = "facepasssoft" == App.instance().flavor

fun getSerialNumberInt(): Int {
    // Every non-digit is removed, e.g. "AB12C34" becomes 1234; toInt throws if no digits remain or
    // the number exceeds the Int range.
    val p: Pattern = Pattern.compile("[^0-9]")
    var m: Matcher = p.matcher(DeviceUtils.serialNumber)
    return m.replaceAll("").toInt()
}

fun useTcpConnect(deviceCMType: Int = SettingsHolder.deviceCMType): Boolean {
    // Only device types 1 and 2 use TCP; the default is read from SettingsHolder at call time.
    return deviceCMType == 1 || deviceCMType == 2
}
