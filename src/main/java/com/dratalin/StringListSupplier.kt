package com.dratalin

/**
 * Each call returns a new empty page.
 */
object StringListSupplier : () -> Page<String> {

    override fun invoke() = Page<String>()

}
