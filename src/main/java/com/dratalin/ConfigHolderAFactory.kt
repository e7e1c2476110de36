/*
 * Creates a new ConfigHolderA on every invocation; nothing is cached.
 */
package com.dratalin

object ConfigHolderAFactory : Function0<ConfigHolderA> {
    override fun invoke() = ConfigHolderA()
}
