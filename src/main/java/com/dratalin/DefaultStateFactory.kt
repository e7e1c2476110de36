/*
 * Zero-argument function that builds a new sb instance on every call.
 */
package com.dratalin

object DefaultStateFactory : Function0<sb> {

    override fun invoke(): sb = sb()

}
