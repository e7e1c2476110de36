/*
 * Room data access for visitor QR records. Reads come back newest first by logTime, either as
 * lists or as RecordPagingFactory sources for paged display. Writes cover single insert, single or
 * batch delete, and a full clear.
 */
package com.dratalin

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface RecordDao {
    @Insert
    fun insert(record: QrVisitRecord): Long

    /**
     * The offset is 1-based: it is reduced by one before skipping. For example, offset 21 with
     * limit 20 skips 20 rows and returns the second page.
     */
    @Query("select * from qrVisitRecord order by logTime desc limit :limit offset (:offset-1)")
    fun getQRRecordDesc(limit: Int, offset: Int): MutableList<QrVisitRecord>

    @get:Query("select count(*) from qrVisitRecord")
    val count: Int

    @Delete
    fun delete(record: QrVisitRecord): Int

    @Delete
    fun delete(records: MutableList<QrVisitRecord?>?): Int

    @Query("select * from qrVisitRecord order by logTime desc")
    fun getAllData(): MutableList<QrVisitRecord>?

    @Query("delete from qrVisitRecord")
    fun clearTable()

    /**
     * Both bounds are exclusive. Only id and verifyImage are read from the table.
     */
    @Query("select id,verifyImage from qrVisitRecord where logTime >:minTime and logTime < :maxTime")
    fun getIdWithVerifyImage(minTime: Long, maxTime: Long): MutableList<QrVisitRecord>


    @Query("select * from qrVisitRecord where logTime >=:minTime  order by logTime desc")
    fun getAllByMinTime(minTime: Long): RecordPagingFactory<Int, QrVisitRecord>


    @Query("select * from qrVisitRecord where logTime <= :maxTime  order by logTime desc")
    fun getAllByMaxTime(maxTime: Long): RecordPagingFactory<Int, QrVisitRecord>

    @Query("select * from qrVisitRecord where logTime > :maxTime and logTime <=:minTime  order by logTime desc")
    fun getAll(minTime: Long, maxTime: Long): RecordPagingFactory<Int, QrVisitRecord>

    @Query("select * from qrVisitRecord order by logTime desc")
    fun getAll(): RecordPagingFactory<Int, QrVisitRecord>

    @Query("select id,verifyImage from qrVisitRecord where logTime >=:minTime order by logTime desc")
    fun getIdWithVerifyImageByMinTime(minTime: Long): MutableList<QrVisitRecord>

    @Query("select id,verifyImage from qrVisitRecord where logTime <=:maxTime order by logTime desc")
    fun getIdWithVerifyImageByMaxTime(maxTime: Long): MutableList<QrVisitRecord>

    /**
     * The keyword is wrapped in % for a substring match. In SQLite a null keyword makes the
     * pattern null, so nothing matches.
     */
    @Query("select * from qrVisitRecord where qrText like '%' || :keyword || '%'  order by logTime desc")
    fun search(keyword: String?): RecordPagingFactory<Int, QrVisitRecord>
}
