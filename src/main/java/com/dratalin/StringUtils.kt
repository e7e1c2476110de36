/*
 * Null-tolerant text checks built on Kotlin's isNullOrBlank and nullable String.equals, with
 * optional case-insensitive comparison.
 */
package com.dratalin

object StringUtils {

    /** Null, empty and whitespace-only text are all blank. */
    fun isBlank(str: CharSequence?): Boolean = str.isNullOrBlank()

    /** Two nulls are equal; a null and a non-null are not. */
    fun equals(str1: String?, str2: String?, ignoreCase: Boolean = false): Boolean =
        str1.equals(str2, ignoreCase)
}
