/*
 * Function type of seven parameters, contravariant in its inputs and covariant in R.
 */
package com.dratalin

interface SevenArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : Function<R>{

    fun invoke(a: P1, b: P2, c: P3, d: P4, e: P5, f: P6, g: P7): R

}
