/*
 * Creates a new ConfigHolderC on every invocation; nothing is cached.
 */
package com.dratalin

object ConfigHolderCFactory : Function0<ConfigHolderC> {
    override fun invoke() = ConfigHolderC()
}
