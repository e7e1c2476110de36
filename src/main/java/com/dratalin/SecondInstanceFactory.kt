/*
 * Builds a new SelectDateUtils on each call, like DefaultInstanceFactory.
 */
package com.dratalin

object SecondInstanceFactory : Function0<SelectDateUtils> {
    override fun invoke() = SelectDateUtils()
}
