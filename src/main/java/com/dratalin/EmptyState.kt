package com.dratalin

/**
 * Empty [Incomplete] implementation that is either active or new.
 */
internal class EmptyState(private val active: Boolean) : Incomplete {
    override val isActive: Boolean get() = active
    /**
     * The empty state holds no handler list.
     */
    override val list: NodeList? get() = null
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New"}}"
}
