/*
 * Marker interface that adds no members to Cursor2.
 */
package com.dratalin

interface RecordMarker : Cursor2
