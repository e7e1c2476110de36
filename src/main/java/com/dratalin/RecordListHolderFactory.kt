package com.dratalin

/**
 * Zero-argument factory; every invoke builds a new Page instead of sharing one.
 */
class RecordListHolderFactory : Function0<Page<ArrayList<DiscernItem>>> {
    override fun invoke(): Page<ArrayList<DiscernItem>> = Page()
}
