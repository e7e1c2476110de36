/*
 * Record store exposing a count, insert, and deleteOldRecord defaulting to now.
 */
package com.dratalin

interface RecordDaoHelper {
    val count: Int

    fun deleteOldRecord(os: Long = System.currentTimeMillis())

    fun insert(newRecord: RecordEntity)
}
