/*
 * Contract that pairs an integer mask with an integer value.
 */
package com.dratalin

interface MaskedValue {
    val mask: Int
    val value: Int
}
