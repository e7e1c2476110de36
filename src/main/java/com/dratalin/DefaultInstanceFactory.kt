/*
 * Supplies a new SelectDateUtils instance each time it is invoked.
 */
package com.dratalin

object DefaultInstanceFactory : Function0<SelectDateUtils> {
    override fun invoke() = SelectDateUtils()
}
