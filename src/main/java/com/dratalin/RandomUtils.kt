/*
 * Derives every draw from nextBits: integers, longs in a range by rejection sampling, booleans,
 * and floating values built from 53 or 24 random bits.
 */
package com.dratalin

/**
 * A source of random numbers: subclasses supply [nextBits], everything else is built on it unless
 * overridden. The companion draws from one shared java.util.Random.
 */
abstract class RandomUtils {

    /** The lowest [bitCount] bits random, the others zero. */
    abstract fun nextBits(bitCount: Int): Int

    open fun nextInt(): Int = nextBits(32)

    /** A value in 0 until [until]; [until] must be positive. */
    open fun nextInt(until: Int): Int = nextLong(0, until.toLong()).toInt()

    /**
     * The first draw fills the upper 32 bits, and the second is added sign-extended.
     */
    open fun nextLong(): Long = nextInt().toLong().shl(32) + nextInt()

    /** A value in [from] until [until]; [until] must be greater than [from]. */
    fun nextLong(from: Long, until: Long): Long {
        require(until > from) { "Random range is empty: [$from, $until)." }
        val n = until - from
        if (n > 0) {
            var bits: Long
            var v: Long
            do {
                // ushr(1) leaves a non-negative 63-bit value. With from 5 and until 15, n is 10,
                // so bits 1234 gives v 4 and the result 9.
                bits = nextLong().ushr(1)
                v = bits % n
            } while (bits - v + (n - 1) < 0)
            return from + v
        }
        // The range is wider than Long.MAX_VALUE: draw until a value falls inside.
        while (true) {
            val r = nextLong()
            if (r in from until until) return r
        }
    }

    open fun nextBoolean(): Boolean = nextBits(1) != 0

    /**
     * 26 high and 27 low bits make a 53-bit integer, and dividing by 2^53 puts it in [0, 1).
     */
    open fun nextDouble(): Double = (nextBits(26).toLong().shl(27) + nextBits(27)) / (1L shl 53).toDouble()

    open fun nextFloat(): Float = nextBits(24) / (1 shl 24).toFloat()

    open fun nextBytes(array: ByteArray): ByteArray {
        for (i in array.indices) array[i] = nextBits(8).toByte()
        return array
    }

    /** The upper [bitCount] bits of [value], shifted down; 0 when [bitCount] is 0. */
    protected fun takeUpperBits(value: Int, bitCount: Int): Int =
        value.ushr(32 - bitCount) and (-bitCount).shr(31)

    companion object {

        val random: RandomUtils = object : RandomSource() {
            override val impl = java.util.Random()
        }

        fun nextLong(from: Long, until: Long): Long = random.nextLong(from, until)
    }
}
