package com.dratalin

/**
 * Creates a [MultiTypeAdapter] with all default arguments.
 */
internal object EmptyStateFactory : Function0<MultiTypeAdapter> {
    /**
     * Each call builds a new adapter; nothing is cached or shared.
     */
    override fun invoke(): MultiTypeAdapter = MultiTypeAdapter()
}
