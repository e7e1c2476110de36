/*
 * Holds mutable image size, rotation, quality, size limit and scale values, mostly defaulted.
 */
package com.dratalin.repo.bean

data class ImageInfo(
    var width: Int, var height: Int, var rotation: Float, var quality: Int = 100, var sizeLimit: Long = -1,
    var scaleX: Float = 1F, var scaleY: Float = 1F
)
