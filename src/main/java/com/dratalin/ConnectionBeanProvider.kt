/*
 * Supplies a brand-new ConnectionBean every time it is invoked.
 */
package com.dratalin

object ConnectionBeanProvider : Function0<ConnectionBean> {
    override fun invoke(): ConnectionBean {
        return ConnectionBean()
    }
}
