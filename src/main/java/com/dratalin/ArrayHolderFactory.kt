package com.dratalin

/**
 * Each call returns a new, separate Page of DiscernItem lists.
 */
object ArrayHolderFactory : () -> Page<ArrayList<DiscernItem>> {
    override fun invoke(): Page<ArrayList<DiscernItem>> = Page()
}
