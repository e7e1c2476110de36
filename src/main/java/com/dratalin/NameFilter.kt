/*
 * Rejects any file whose name, minus its last extension, is in the given names.
 */
package com.dratalin

import java.io.File
import java.io.FileFilter

class NameFilter(val names: Array<String>) : FileFilter {
    override fun accept(file: File): Boolean {
        // For "a.log.txt" this gives "a.log"; a name without a dot stays whole.
        val baseName = file.name.substringBeforeLast(".")
        return !names.contains(baseName)
    }
}
