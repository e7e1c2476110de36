/*
 * ItemBinder maps to ItemViewDelegate, the base of MultiType's ItemViewBinder, and keeps its item
 * and view-holder type parameters.
 */
package com.dratalin

/*
 * MultiType (com.drakeet.multitype) under the names the code uses.
 */
typealias MultiTypeAdapter = com.drakeet.multitype.MultiTypeAdapter
typealias ItemBinder<T, VH> = com.drakeet.multitype.ItemViewDelegate<T, VH>
typealias Linker<T> = com.drakeet.multitype.Linker<T>
/** KeyValueAdapter's base: the project's ItemViewBinder. */
typealias BaseBinder<T, VH> = InflatingAdapter<T, VH>
