/*
 * Converts between dp or sp and pixels using the system-wide display metrics from
 * Resources.getSystem(). Multiplying by the density gives pixels, and dividing gives dp or sp.
 * Pixel results are truncated toward zero by toInt.
 */
package com.dratalin

import android.content.res.Resources

object DimenUtils {

    @JvmStatic
    fun getDp(number: Number): Int {
        // The Number overloads truncate the input to Int before scaling. At density 2.0, a Double
        // 1.5 becomes 1 and gives 2, while the Float overload gives 3 for 1.5f.
        return (number.toInt() * Resources.getSystem().displayMetrics.density).toInt()
    }

    @JvmStatic
    fun getPx2dp(number: Number): Float {
        return number.toFloat() / Resources.getSystem().displayMetrics.density
    }

    @JvmStatic
    fun getPx2sp(number: Number): Float {
        return number.toFloat() / Resources.getSystem().displayMetrics.scaledDensity
    }

    @JvmStatic
    fun getSp(number: Number): Int {
        return (number.toInt() * Resources.getSystem().displayMetrics.scaledDensity).toInt()
    }

    /**
     * A Float argument resolves here, so fractional input keeps its precision.
     */
    @JvmStatic
    fun getDp(number: Float): Int {
        return (number * Resources.getSystem().displayMetrics.density).toInt()
    }

    @JvmStatic
    fun getPx2dp(number: Float): Float {
        return number / Resources.getSystem().displayMetrics.density
    }

    @JvmStatic
    fun getPx2sp(number: Float): Float {
        return number / Resources.getSystem().displayMetrics.scaledDensity
    }

    @JvmStatic
    fun getSp(number: Float): Int {
        return (number * Resources.getSystem().displayMetrics.scaledDensity).toInt()
    }
}
