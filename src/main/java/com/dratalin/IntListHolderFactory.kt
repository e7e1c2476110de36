package com.dratalin

/**
 * Zero-argument factory; every invoke builds a new Page instead of sharing one.
 */
class IntListHolderFactory : Function0<Page<List<Int>>> {
    override fun invoke(): Page<List<Int>> = Page()
}
