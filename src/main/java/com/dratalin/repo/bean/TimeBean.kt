package com.dratalin.repo.bean

/**
 * Description: <投放时间段><br>
 */

data class TimeBean(
    var startHour: Int? = null,
    var startMinute: Int? = null,
    var endHour: Int? = null,
    var endMinute: Int? = null
)
