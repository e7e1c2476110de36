/*
 * Force-ends personnel data sync, reports the stop with the given value to Bugly, and clears the
 * stored timeout task.
 */
package com.dratalin

import com.tencent.bugly.crashreport.CrashReport

class ForceStopTask(private val value: Long) : Runnable {
    override fun run() {
        //强制停止更新
        PersonnelDataHelper.endSynData(0L)
        CrashReport.postCatchedException(CustomException("PersonnelDataHelper 强制停止更新数据 --- $value"))
        PersonnelDataHelper.syncTimeoutTask = null
    }

}
