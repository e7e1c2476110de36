package com.dratalin

/**
 * Zero-argument factory; every invoke builds a new Page instead of sharing one.
 */
class IntHolderFactory : Function0<Page<Int>> {
    override fun invoke(): Page<Int> = Page()
}
