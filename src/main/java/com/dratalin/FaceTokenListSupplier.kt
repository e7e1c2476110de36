package com.dratalin

/**
 * Each call returns a new empty page.
 */
object FaceTokenListSupplier : () -> Page<ArrayList<DiscernItem>> {

    override fun invoke() = Page<ArrayList<DiscernItem>>()

}
