/*
 * Passes recognition settings to the FacePassManager singleton. A distance in metres is first
 * turned into a minimum face width, so the farther the allowed distance, the smaller the faces
 * that count.
 */
package com.dratalin

/**
 * 识别距离、活体检测与口罩检测的设置，作用于 FacePassManager 的识别参数
 */
class LivenessController {

    /**
     * 最小人脸距离（米）
     */
    var faceMinDistance: Float = SettingsHolder.settings.minFaceDistance
        /**
         * Renamed on the JVM so that this setter does not clash with setFaceMinDistance(Float).
         * The starting value from settings is stored without running the setter, so
         * FacePassManager gets a threshold only at the first assignment.
         */
        @JvmName("applyFaceMinDistance")
        set(value) {
            field = value
            FacePassManager.instance.updateFaceMinThreshold(getMinThresholdByMeter(value))
        }

    fun setFaceMinDistance(meter: Float) {
        faceMinDistance = meter
    }

    /**
     * 距离对应的最小人脸宽度（像素），与 VersionMigrator.migrateMinFaceDistance 的对照一致
     */
    fun getMinThresholdByMeter(meter: Float): Int = when {
        // The bands are checked from the nearest up. For example, 1.2 m fails ≤1.0 and matches
        // ≤1.5, giving 25. Anything over 2.5 m gives 10.
        meter <= 0.6f -> 50
        meter <= 1.0f -> 35
        meter <= 1.5f -> 25
        meter <= 2.0f -> 18
        meter <= 2.5f -> 14
        else -> 10
    }

    fun livenessEnabled(livenessEnabled: Boolean) {
        FacePassManager.instance.livenessEnabled(livenessEnabled)
    }

    fun maskDetectionEnabled(maskDetectionEnabled: Boolean) {
        FacePassManager.instance.maskDetectionEnabled(maskDetectionEnabled)
    }
}
