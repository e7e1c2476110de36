/*
 * An infix pair builder, plus helpers that turn a Pair or Triple into a list.
 */
package com.dratalin

infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

fun <T> Pair<out T, out T>.toList(): List<T> = listOf(first, second)

fun <T> Triple<out T, out T, out T>.toList(): List<T> = listOf(first, second, third)
