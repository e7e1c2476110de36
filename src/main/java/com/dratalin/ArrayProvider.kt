package com.dratalin

import kotlin.jvm.internal.Lambda

/**
 * Creates an array of nulls as long as the owner's array.
 */
internal class ArrayProvider(private val owner: ArrayOwner) : Lambda<Array<Any?>>(0), () -> Array<Any?> {
    /**
     * The size is read on each call, so it follows the owner's current array.
     */
    override fun invoke(): Array<Any?> = arrayOfNulls(owner.values.size)
}
