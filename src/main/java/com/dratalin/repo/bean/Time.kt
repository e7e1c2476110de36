package com.dratalin.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * Description: <投放时间段><br>
 */
data class Time(
    @SerializedName("start_time")
    var startTime: String? = null,
    @SerializedName("end_time")
    var endTime: String? = null
)
