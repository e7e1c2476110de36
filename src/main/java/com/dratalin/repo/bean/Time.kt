package com.dratalin.repo.bean

import com.dratalin.JsonName

/**
 * Description: <投放时间段><br>
 */
data class Time(
    @JsonName("start_time")
    var startTime: String? = null,
    @JsonName("end_time")
    var endTime: String? = null
)
