/*
 * Describes an invokable element, called with positional arguments through call or with an
 * argument map through callBy, along with its signature and modifiers.
 */
package com.dratalin

interface KCallable<out R> : KAnnotatedElement {
    fun call(vararg args: Any?): R

    fun callBy(args: Map<Any, Any?>): R
    val parameters: List<Any>
    val returnType: KType
    val typeParameters: List<Any>
    val visibility: Visibility?
    val isAbstract: Boolean
    val isFinal: Boolean
    val isOpen: Boolean
    val isSuspend: Boolean
}
