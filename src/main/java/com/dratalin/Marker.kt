/*
 * Declares Marker as a subtype of Cursor2 with no members of its own.
 */
package com.dratalin

interface Marker : Cursor2
