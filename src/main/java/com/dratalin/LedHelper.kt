/*
 * Declares one callback that takes a nullable list of rectangles.
 */
package com.dratalin

import android.graphics.Rect

interface LedHelper {
    fun faceCoordinate(faceRect: ArrayList<Rect>?)
}
