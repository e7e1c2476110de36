/*
 * Lets a..b on two Floats build a ClosedFloatRange.
 */
package com.dratalin

operator fun Float.rangeTo(that: Float): ClosedFloatingPointRange<Float> = ClosedFloatRange(this,that)
