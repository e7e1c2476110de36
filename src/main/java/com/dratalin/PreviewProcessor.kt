/*
 * Receives face-enrollment preview outcomes. Success brings both bitmaps, failure brings a code
 * and message with any bitmaps that exist, and face rectangles arrive separately.
 */
package com.dratalin

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * 人脸录入预览的结果回调
 */
interface PreviewProcessor {

    fun onSuccess(personnelInfo: PersonnelInfo?, bigPicture: Bitmap, smallPicture: Bitmap)

    fun onFailure(
        errorCode: Int,
        message: String,
        personnelInfo: PersonnelInfo?,
        bigPicture: Bitmap?,
        smallPicture: Bitmap?
    )

    /**
     * 预览画面中人脸的位置
     */
    fun faceCoordinate(list: ArrayList<Rect>?)
}
