package com.dratalin

/**
 * 保存在 SharedPreferences 中的配置
 */
object ConfigHolder {

    /**
     * 可测体温的人脸宽度范围（上限，下限），未设置的一项为 null
     */
    fun getSPBtDetectionDistance(): Pair<Int?, Int?> = BtDistanceRangeProvider()
}
