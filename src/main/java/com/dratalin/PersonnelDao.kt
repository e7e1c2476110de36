/*
 * Room DAO for the personnel_info table. Callers get the newest-first record lists as
 * RecordPagingFactory sources, filtered by an inclusive time range, by one time bound only, or by
 * a name substring. Plain lists serve bulk reads and upload batching, and LiveData lets callers
 * observe a row or a count. Single-column UPDATE methods edit one row by id. The time bounds are
 * compared as text, so range filters and ordering follow chronological order only if stored time
 * strings sort lexically.
 */
package com.dratalin

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PersonnelDao {

    /**
     * Counts rows whose isCounted is 0; because it returns LiveData, Room re-runs the query and
     * emits a new count whenever personnel_info changes.
     */
    @Query("SELECT COUNT(*) FROM personnel_info WHERE isCounted = 0")
    fun getTotalCount(): LiveData<Int>

    @Query("DELETE FROM personnel_info")
    fun clearTable()

    /**
     * Both bounds are inclusive; the two single-bound variants below cover the cases where only
     * one end of the range is set.
     */
    @Query("SELECT * FROM personnel_info WHERE time >= :startTime AND time <= :endTime ORDER BY time DESC")
    fun getAll(
        startTime: String,
        endTime: String
    ): RecordPagingFactory<Int, PersonnelInfo>

    @Query("SELECT * FROM personnel_info WHERE time >= :minTime ORDER BY time DESC")
    fun getAllByMinTime(minTime: String): RecordPagingFactory<Int, PersonnelInfo>

    @Query("SELECT * FROM personnel_info WHERE time <= :maxTime ORDER BY time DESC")
    fun getAllByMaxTime(maxTime: String): RecordPagingFactory<Int, PersonnelInfo>

    @Query("SELECT * FROM personnel_info ORDER BY time DESC")
    fun getAll(): RecordPagingFactory<Int, PersonnelInfo>

    /**
     * Loads the whole table into memory at once, unlike the paged getAll overloads.
     */
    @Query("SELECT * FROM personnel_info ORDER BY time DESC")
    fun getAllData(): List<PersonnelInfo>

    /**
     * The name is wrapped in % on both sides, so any substring matches; an empty name matches
     * every row, and % or _ inside it act as wildcards.
     */
    @Query("SELECT * FROM personnel_info WHERE name LIKE '%' || :name || '%' ORDER BY time DESC")
    fun search(name: String): RecordPagingFactory<Int, PersonnelInfo>

    /**
     * Returns full rows with isCounted = 1 in the inclusive range, with no ORDER BY, so result
     * order is whatever SQLite produces.
     */
    @Query("select * from personnel_info where isCounted = 1 AND time >= :startTime AND time <= :endTime")
    fun getIdWithPhoto(startTime: String, endTime: String): List<PersonnelInfo>

    @Query("select * from personnel_info where isCounted = 1 AND time >= :minTime")
    fun getIdWithPhotoByMinTime(minTime: String): List<PersonnelInfo>

    @Query("select * from personnel_info where isCounted = 1 AND time <= :maxTime")
    fun getIdWithPhotoByMaxTime(maxTime: String): List<PersonnelInfo>

    /**
     * Room stores Boolean as 0 or 1, so this counts every row whose isUploaded is not NULL.
     */
    @Query("SELECT count(*) FROM personnel_info WHERE isUploaded in(0,1)")
    fun getCount(): Long

    /**
     * Pages newest first; for example, offset 20 with limit 10 returns the 21st to 30th newest
     * rows that match the isUploaded value.
     */
    @Query("SELECT * FROM personnel_info WHERE isUploaded = :isUploaded ORDER BY time DESC LIMIT :limit OFFSET :offset")
    fun getNotUploadedData(
        offset: Int,
        limit: Int,
        isUploaded: Boolean = true
    ): List<PersonnelInfo>

    /**
     * There is no ORDER BY, so consecutive offset pages rely on SQLite's scan order staying stable
     * between calls.
     */
    @Query("SELECT * FROM personnel_info limit :limit offset :offset")
    fun getPersonnelInfos(offset: Int, limit: Int): List<PersonnelInfo>

    @Query("SELECT count(*) FROM personnel_info WHERE isUploaded = :isUploaded")
    fun getNotUploadCount(isUploaded: Boolean = true): Long

    /**
     * Rows count as visitors by name prefix; SQLite LIKE ignores ASCII case, so a lower- or
     * upper-case prefix matches too.
     */
    @Suppress("AndroidUnresolvedRoomSqlReference")
    @Query("SELECT count(*) FROM personnel_info WHERE name LIKE 'tempPersonId%'")
    fun getVisitorCount(): Long

    /**
     * REPLACE deletes any row that conflicts on a key and inserts the new one; the returned Long
     * is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(personnelInfo: PersonnelInfo): Long

    /**
     * Matches by primary key and returns the number of rows deleted, 0 when no row matches.
     */
    @Delete
    fun delete(personnelInfo: PersonnelInfo): Int

    /**
     * The LiveData emits null while no row has this id.
     */
    @Query("SELECT * FROM personnel_info WHERE id = :id")
    fun liveDataPersonnelInfoById(id: String): LiveData<PersonnelInfo>

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM personnel_info WHERE id = :id")
    fun getPersonnelInfoById(id: String): PersonnelInfo?

    @Query("SELECT * FROM personnel_info WHERE id = :id")
    suspend fun getPersonnelInfoByIdSuspend(id: String): PersonnelInfo?

    @Query("SELECT * FROM personnel_info WHERE name = :name")
    suspend fun getPersonnelInfo(name: String): PersonnelInfo?

    @Query("UPDATE personnel_info SET isUploaded = :isUploaded  WHERE id = :id")
    fun updateUploadEditState(
        id: String,
        isUploaded: Boolean
    )

    /**
     * Returns how many rows were changed, so 0 means the id was not found.
     */
    @Query("UPDATE personnel_info SET validityPeriod = :validityPeriod WHERE id = :id")
    suspend fun updateValidityPeriod(id: String, validityPeriod: String): Int

    /**
     * Uses the same query as getPersonnelInfo; when several rows share the name, Room returns the
     * first row of an unordered result.
     */
    @Query("SELECT * from personnel_info WHERE name = :name")
    fun getLastPersonnelInfo(name: String): PersonnelInfo?

    @Query("UPDATE personnel_info SET cardNumber = :cardNumber WHERE id = :id")
    suspend fun updateCardNumber(id: String, cardNumber: String): Int

    /**
     * Returns null if no row has this card number, or the first match if several do.
     */
    @Query("SELECT * FROM personnel_info WHERE cardNumber = :cardNumber")
    suspend fun getPersonnelInfoByCardNumber(cardNumber: String): PersonnelInfo?

    @Query("UPDATE personnel_info SET name = :name WHERE id = :id")
    suspend fun updateName(id: String, name: String): Int

    /**
     * Returns the number of updated rows; 0 when the id is unknown.
     */
    @Query("UPDATE personnel_info SET phoneNumber = :phoneNumber WHERE id = :id")
    suspend fun updatePhone(id: String, phoneNumber: String): Int

    @Query("UPDATE personnel_info SET idCard = :idCard  WHERE id = :id")
    suspend fun updateIdCard(id: String, idCard: String): Int
}
