/*
 * Each overload takes one primitive array type and returns the matching ...ArrayIterator typed as
 * the primitive iterator interface. Kotlin picks the overload from the argument's static type, so
 * callers iterate without boxing.
 */
package com.dratalin

// 基本类型数组转换为对应的基本类型迭代器

fun iterator(array: ByteArray): ByteIterator = ByteArrayIterator(array)

fun iterator(array: CharArray): CharIterator = CharArrayIterator(array)

fun iterator(array: ShortArray): ShortIterator = ShortArrayIterator(array)

fun iterator(array: IntArray): IntIterator = IntArrayIterator(array)

fun iterator(array: LongArray): LongIterator = LongArrayIterator(array)

fun iterator(array: FloatArray): FloatIterator = FloatArrayIterator(array)

fun iterator(array: DoubleArray): DoubleIterator = DoubleArrayIterator(array)

fun iterator(array: BooleanArray): BooleanIterator = BooleanArrayIterator(array)
