/*
 * Lists four visibility levels, from public through private.
 */
package com.dratalin

enum class Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}
