/*
 * Marker3 declares no members of its own beyond those of Cursor2.
 */
package com.dratalin

interface Marker3 : Cursor2
