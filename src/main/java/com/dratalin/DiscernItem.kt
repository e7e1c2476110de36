/*
 * Open data holder pairing an integer id with a nullable label.
 */
package com.dratalin

open class DiscernItem(open var id: Int, open var label: String?)
