/*
 * RandomUtils backed by a java.util.Random: each method forwards to impl, so a subclass only has
 * to supply that instance.
 */
package com.dratalin

import java.util.Random

internal abstract class RandomSource : RandomUtils() {

    public abstract val impl: Random

    /**
     * Takes the top bitCount bits of a single 32-bit nextInt through takeUpperBits.
     */
    public override fun nextBits(bitCount: Int): Int = takeUpperBits(impl.nextInt(), bitCount)

    public override fun nextInt(): Int = impl.nextInt()

    public override fun nextInt(until: Int): Int = impl.nextInt(until)

    public override fun nextLong(): Long = impl.nextLong()

    public override fun nextBoolean(): Boolean = impl.nextBoolean()

    public override fun nextDouble(): Double = impl.nextDouble()

    public override fun nextFloat(): Float = impl.nextFloat()

    /**
     * Fills the given array in place and returns that same array.
     */
    public override fun nextBytes(array: ByteArray): ByteArray {
        impl.nextBytes(array)
        return array
    }
}
