/*
 * Text helpers for two-digit time fields, masked IDs, and the comma-separated period string of
 * validCycle in both directions. Splitting keeps empty entries, so "08:00," gives two items.
 */
package com.dratalin

import com.dratalin.repo.bean.Time

object DateFormatUtils {

    /** Two digits at least: 5 gives "05", 12 gives "12". */
    fun addZero(number: Int): String = if (number in 0..9) "0$number" else number.toString()

    /**
     * Keeps the first [start] and the last [end] characters and masks the rest with '*'; text too
     * short to hide anything is returned as it is, null as an empty string.
     */
    fun idMask(text: String?, start: Int, end: Int): String {
        if (text == null) return ""
        // With start 3 and end 2, any text of five characters or fewer comes back unmasked.
        if (text.length <= start + end) return text
        // Example: "123456789" with start 3 and end 2 gives "123****89".
        return text.substring(0, start) + "*".repeat(text.length - start - end) + text.substring(text.length - end)
    }

    /**
     * The periods flattened to the text PersonnelInfo.validCycle holds, start and end in turn:
     * "08:00,12:00,14:00,18:00". A missing time stays an empty entry so the pairs keep their place.
     */
    fun formatToString(times: List<Time>): String =
        times.joinToString(",") { "${it.startTime ?: ""},${it.endTime ?: ""}" }

    /** The entries of such a text, in order; null for blank text. */
    fun stringToTimeList(text: String): List<String>? =
        if (text.isBlank()) null else text.split(",").map { it.trim() }
}
