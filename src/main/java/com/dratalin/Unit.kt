/*
 * Singleton for the only Unit value, with a fixed string form.
 */
package com.dratalin

/**
 * 只有一个值的类型，对应其他语言中的void。
 */
object Unit {
    override fun toString() = "kotlin.Unit"
}
