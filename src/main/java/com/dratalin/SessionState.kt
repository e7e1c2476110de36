/*
 * A single callback, called once per reading with a Float value.
 */
package com.dratalin

/**
 * Told the room temperature of each thermometer reading.
 */
interface SessionState {

    fun onTemperature(temperature: Float)
}
