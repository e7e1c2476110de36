/*
 * Declares visitor-record access: paged listings filtered by time range, keyword or record type,
 * plain lists for export and id-with-photo queries, and insert, delete, count and table clearing.
 */
package com.dratalin

import androidx.paging.DataSource

interface VisitorRecordDao {

    /**
     * When recordType is omitted, it defaults to 0, here and in the overloads below.
     */
    fun getAll(recordType: Int = 0): DataSource.Factory<Int, VisitorRecord>

    /**
     * Returns a single slice as a plain list, chosen by offset and limit rather than by a paging
     * factory.
     */
    fun getIdentificationRecordDesc(
        offset: Int,
        limit: Int,
    ): List<VisitorRecord>


    //导出用
    fun getExportData(recordType: Int): List<VisitorRecord>

    fun getAll(
        startTime: Long,
        endTime: Long,
        recordType: Int = 0,
    ): DataSource.Factory<Int, VisitorRecord>

    fun getAllIdWithPhoto(recordType: Int): List<VisitorRecord>

    fun getAllIdWithPhoto(
        startTime: Long,
        endTime: Long,
        recordType: Int = 0,
    ): List<VisitorRecord>

    fun search(
        keyword: String,
        recordType: Int = 0
    ): DataSource.Factory<Int, VisitorRecord>

    fun getAllByMinTime(minTime: Long, recordType: Int = 0): DataSource.Factory<Int, VisitorRecord>

    fun getAllByMaxTime(maxTime: Long, recordType: Int = 0): DataSource.Factory<Int, VisitorRecord>

    fun getAllIdWithPhotoByMinTime(minTime: Long, recordType: Int = 0): List<VisitorRecord>

    fun getAllIdWithPhotoByMaxTime(maxTime: Long, recordType: Int = 0): List<VisitorRecord>

    fun clearTable()

    //增
    fun insert(record: VisitorRecord): Long

    //删
    fun delete(record: VisitorRecord?): Int

    fun getCount(): Int
}
