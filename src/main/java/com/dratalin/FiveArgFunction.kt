package com.dratalin

/**
 * A five - argument [Function].
 */
interface FiveArgFunction<P1, P2, P3, P4, P5, out R> : Function<R> {
    /** Invokes the function with the given arguments. */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R
}
