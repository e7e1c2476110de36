/*
 * Creates a new ConfigHolderB on every invocation; nothing is cached.
 */
package com.dratalin

object ConfigHolderBFactory : Function0<ConfigHolderB> {
    override fun invoke() = ConfigHolderB()
}
