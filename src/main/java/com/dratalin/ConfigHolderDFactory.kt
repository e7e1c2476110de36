/*
 * Creates a new ConfigHolderD on every invocation; nothing is cached.
 */
package com.dratalin

object ConfigHolderDFactory : Function0<ConfigHolderD> {
    override fun invoke() = ConfigHolderD()
}
