package com.dratalin

/**
 * Each call returns a new, separate Page of Int.
 */
object IntegerHolderFactory : () -> Page<Int> {
    override fun invoke(): Page<Int> = Page()
}
