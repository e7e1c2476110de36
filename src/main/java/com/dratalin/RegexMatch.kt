package com.dratalin

import java.util.regex.MatchResult
import java.util.regex.Matcher

/**
 * Represents a single match of a regular expression in the input string.
 *
 * @property value The substring matched by this regular expression.
 * @property range The range of indices in the original string where match was captured.
 * @property groups A collection of groups matched by the regular expression.
 * @property groupValues A list of matched group values.
 * The group with the index zero is the whole match.
 */
internal class RegexMatch(private val matcher: Matcher, private val input: CharSequence) : Ep {
    /**
     * Returns the result of the last match operation.
     */
    val matchResult: MatchResult
        get() = matcher

    override val groupValues: List<String> get() {
        // The list is built on first access and reused from then on.
        if (_groupValues == null) {
            _groupValues = object : Lk<String>() {
                // This is the group count plus one, because index zero is the whole match.
                override val size: Int get() = matchResult.groupCount() + 1
                override fun get(index: Int): String {
                    val group = matchResult.group(index)
                    // A group that did not take part in the match gives an empty string here,
                    // while groups gives null for it.
                    return group ?: ""
                }

                override fun contains(element: String): Boolean = super.contains(element)
                override fun indexOf(element: String): Int = super.indexOf(element)
                override fun lastIndexOf(element: String): Int = super.lastIndexOf(element)
            }
        }
        return _groupValues!!
    }

    override val groups: Cp = object : Hk<Bp?>(), Dp {
        override val size: Int get() = matchResult.groupCount() + 1

        // Never empty, because group zero always exists.
        override fun isEmpty(): Boolean = false

        override fun iterator(): Iterator<Bp?> = indices.asSequence().map { this[it] }.iterator()

        // a group that did not take part in the match has a negative start
        override fun get(index: Int): Bp? {
            val range = matchResult.range(index)
            return if (range.start >= 0) Bp(matchResult.group(index), range) else null
        }

        override fun get(name: String): Bp? =
            vm.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.getMatchResultNamedGroup(matchResult, name)
    }

    override val range: wo get() = matchResult.range

    override val value: String get() = matchResult.group()

    override fun next(): Ep? {
        // An empty match moves the search on by one character, so the same empty match is not
        // found forever. For example, an empty match at 3 makes the next search start at 4.
        val nextIndex = matchResult.end() + if (matchResult.end() == matchResult.start()) 1 else 0
        // nextIndex may equal input.length, so a trailing empty match can still be found. Past the
        // end there is no next match. A fresh matcher is built from the same pattern.
        return if (nextIndex <= input.length) matcher.pattern().matcher(
            input
        ).find(nextIndex, input)
        else null
    }

    // cache
    private var _groupValues: List<String>? = null

}
