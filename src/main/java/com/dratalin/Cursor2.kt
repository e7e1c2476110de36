/*
 * Declares an empty interface with no members of its own.
 */
package com.dratalin

interface Cursor2
