/*
 * Declares an empty marker interface that has no members at all.
 */
package com.dratalin

interface Marker2
