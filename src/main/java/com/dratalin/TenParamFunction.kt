package com.dratalin

/**
 * A function that takes 10 arguments.
 *
 * @param P1 the type of parameter 1 of the function
 * @param P2 the type of parameter 2 of the function
 * @param P3 the type of parameter 3 of the function
 * @param P4 the type of parameter 4 of the function
 * @param P5 the type of parameter 5 of the function
 * @param P6 the type of parameter 6 of the function
 * @param P7 the type of parameter 7 of the function
 * @param P8 the type of parameter 8 of the function
 * @param P9 the type of parameter 9 of the function
 * @param P10 the type of parameter 10 of the function
 * @param R the return type of the function
 */
interface TenParamFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, in P10, out R>: Function<R>
