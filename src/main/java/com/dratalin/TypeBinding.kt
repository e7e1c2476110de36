/*
 * Holds an item class together with the binder and linker used for it.
 */
package com.dratalin

data class TypeBinding<T : Any>(
    val clazz: Class<out T>,
    val delegate: ItemBinder<T, *>,
    val linker: Linker<T>
) {
    override fun toString(): String = "Type(clazz=$clazz, delegate=$delegate, linker=$linker)"
}
