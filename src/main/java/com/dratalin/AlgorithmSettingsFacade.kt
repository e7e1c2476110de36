/*
 * Gives callers one object, AlgorithmSettings, through which they reach the top-level flags and
 * helpers as AlgorithmSettings.x. Every member forwards to the top-level declaration of the same
 * name on each call and caches nothing, so a value always reflects the current state. Flags that
 * callers use both as a property and as a function exist in both forms.
 */
package com.dratalin

import android.content.Context
import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * The functions and properties of AlgorithmSettings.kt under the name callers write,
 * `AlgorithmSettings.x`. Some callers read a flag as a property, others call it as a function;
 * both forms hand on to the same top-level declaration.
 */
object AlgorithmSettings {

    val isWffrFlavor: Boolean
        get() = com.dratalin.isWffrFlavor

    @JvmName("isWffrFlavorCall")
    fun isWffrFlavor(): Boolean = com.dratalin.isWffrFlavor

    val isFacePassFlavor: Boolean
        get() = com.dratalin.isFacePassFlavor

    val isFacePassSoftFlavor: Boolean
        get() = com.dratalin.isFacePassSoftFlavor

    val isBaiduOnline: Boolean
        get() = com.dratalin.isBaiduOnline

    @JvmName("isBaiduOnlineCall")
    fun isBaiduOnline(): Boolean = com.dratalin.isBaiduOnline

    val algorithmType: Int
        get() = com.dratalin.algorithmType

    @JvmName("getAlgorithmTypeCall")
    fun getAlgorithmType(): Int = com.dratalin.algorithmType

    /**
     * Computed on every read by calling getSerialNumberInt().
     */
    val serialNumberInt: Int
        get() = getSerialNumberInt()

    fun getSimSerialNumber(context: Context?, encrypt: Boolean = false): String =
        com.dratalin.getSimSerialNumber(context, encrypt)

    /**
     * The default argument is evaluated at each call, so it reads the current
     * SettingsHolder.deviceCMType.
     */
    fun useTcpConnect(deviceCMType: Int = SettingsHolder.deviceCMType): Boolean =
        com.dratalin.useTcpConnect(deviceCMType)

    fun is5Inch(fragment: Fragment): Boolean = com.dratalin.is5Inch(fragment)

    fun disableShowSoftInput(et: EditText) = com.dratalin.disableShowSoftInput(et)
}
