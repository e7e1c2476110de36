package com.dratalin

/**
 * The value of the "line.separator" system property.
 */
val LINE_SEPARATOR: String = System.getProperty("line.separator")!!
