/*
 * Maps any CharSequence to its String form through toString.
 */
package com.dratalin

object ToStringFirst : Function1<CharSequence, String> {
    override fun invoke(it: CharSequence): String = it.toString()

}
