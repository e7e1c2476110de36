/*
 * Joins getter and accessor contracts with a setter callable as a function.
 */
package com.dratalin

interface PropertyGetter<R> : PropertyGetterBase<R>, PropertyAccessor<R> {
    val setter: PropertySetter<R>
    interface PropertySetter<R> : PropertyAccessor.Setter<R>, Function1<R, Unit>
}
