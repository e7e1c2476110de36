/*
 * Supplies ThreadSource with the thread passed in at construction, unchanged.
 */
package com.dratalin

internal class ThreadHolder(override val thread: Thread) : ThreadSource() {

}
