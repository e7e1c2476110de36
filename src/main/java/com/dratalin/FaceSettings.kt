/*
 * Declares an optional minimum-face-distance hook that implementers may leave ignored.
 */
package com.dratalin

interface FaceSettings {

    /**
     * 设定人脸最小距离，默认不做处理
     */
    fun setFaceMinDistance(distance: Float) {}

}
