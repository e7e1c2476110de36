/*
 * Single-method generic interface that produces a T, so it can be the target of a lambda.
 */
package com.dratalin;

public interface ObjectFactory<T> {
    T construct();
}
