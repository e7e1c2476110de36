/*
 * Returns the String form of the given CharSequence via toString.
 */
package com.dratalin

object ToStringThird : Function1<CharSequence, String> {
    override fun invoke(it: CharSequence): String = it.toString()

}
