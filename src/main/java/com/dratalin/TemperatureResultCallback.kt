/*
 * Callback reporting body and skin temperatures, or a failure code.
 */
package com.dratalin

interface TemperatureResultCallback {

    fun onTemperature(bodyTemp: Float, skinTemp: Float)

    fun onFailure(code: Int)
}
