/*
 * Loads errno-lib when the object is first accessed, and exposes an error code and text that fall
 * back to fixed values if loading failed.
 */
package com.dratalin

object Errno {
    // Reported by errno / errstr while errno-lib is loaded.
    @JvmField
    val errnoValue: Int = 0

    @JvmField
    val errstrValue: String? = null

    const val ERR_NO_KEY = "ErrNo"

    @JvmField
    var loadSuccess = true

    init {
        try {
            System.loadLibrary("errno-lib")
        } catch (e: UnsatisfiedLinkError) {
            loadSuccess = false
        }
    }

    val errno: Int get() =  if (loadSuccess)  errnoValue else 1337

    val errstr: String? get() =  if (loadSuccess) errstrValue else "errno-lib could not be loaded!"
}
