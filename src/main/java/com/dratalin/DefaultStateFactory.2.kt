/*
 * Creates a fresh sb on every call via its no-argument constructor.
 */
package com.dratalin

object DefaultStateFactory : Function0<sb> {
    override fun invoke(
    ): sb = sb()
}
