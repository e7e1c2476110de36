package com.dratalin

/**
 * Each call returns a new empty page.
 */
object IntegerListSupplier : () -> Page<Int> {

    override fun invoke() = Page<Int>()

}
