/*
 * Decimal-exact float helpers built on BigDecimal, plus Celsius and Fahrenheit conversions rounded
 * to one decimal through FloatMath.round.
 */
package com.dratalin

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt as mathRoundToInt

/**
 * Float arithmetic done on the decimal text of each value, so 36.1f + 0.2f gives 36.3f and not
 * 36.300003f.
 */
object FloatMath {

    fun add(v1: Float, v2: Float): Float =
        BigDecimal(v1.toString()).add(BigDecimal(v2.toString())).toFloat()

    /**
     * Uses the same text-based path as add: 36.3f minus 0.2f gives 36.1f.
     */
    fun subtract(v1: Float, v2: Float): Float =
        BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toFloat()

    /** Rounds half up to [scale] decimals: 36.25f with scale 1 gives 36.3f. */
    fun round(value: Float, scale: Int): Float =
        BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toFloat()
}

typealias FloatUtils = FloatMath

/**
 * Rounds to the nearest Int with ties going up, so 2.5 gives 3; NaN throws.
 */
fun Double.roundToInt(): Int = mathRoundToInt()

/**
 * The product is formed in Float before rounding, so 36.6f gives about 97.88 and then 97.9f.
 */
object TemperatureUtil {

    /** Celsius to Fahrenheit, one decimal: 36f gives 96.8f. */
    fun getFahrenheitByCelsius(celsius: Float): Float =
        FloatMath.round(celsius * 9f / 5f + 32f, 1)

    /** Fahrenheit to Celsius, one decimal: 96.8f gives 36f. */
    fun getCelsiusByFahrenheit(fahrenheit: Float): Float =
        FloatMath.round((fahrenheit - 32f) * 5f / 9f, 1)
}
