package com.dratalin

/**
 * Both fields are mutable, so an item can be changed in place.
 */
open class DiscernItem(var id: Int, var label: String)
