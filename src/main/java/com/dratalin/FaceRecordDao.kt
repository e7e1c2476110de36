/*
 * Room access interface over the owner_verification table, where verifyStatus 1 marks passed
 * records and 0 marks strangers. Passed-record queries select only id, name, person_id and
 * verifyStatus to fill PassRecord, while stranger queries return whole VerificationInfo rows.
 * Paged lists come back as DataSource.Factory ordered by id descending, and the offset/limit lists
 * order by timestamp descending instead. Time filters compare the time column against caller
 * strings, so bounds must use the same format as the stored values.
 */
package com.dratalin

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dratalin.repo.bean.PassRecord

// FaceRecord 的 Dao 接口
@Dao
interface FaceRecordDao {

    // inner PassRecord 的 list
    @Query("SELECT id, name, person_id, verifyStatus FROM owner_verification WHERE verifyStatus = 1 ORDER BY id DESC")
    fun getPassRecord(): DataSource.Factory<Int, PassRecord>

    // inner PassRecord by max time
    @Query("""
        SELECT id, name, person_id, verifyStatus 
        FROM owner_verification 
        WHERE verifyStatus = 1 AND time <= :maxTime 
        ORDER BY id DESC
""")
    /**
     * The upper bound is inclusive, so a row whose time equals maxTime is returned.
     */
    fun getPassRecordByMaxTime(maxTime: String): DataSource.Factory<Int, PassRecord>

    // inner PassRecord by min time
    @Query("""
        SELECT id, name, person_id, verifyStatus 
        FROM owner_verification 
        WHERE verifyStatus = 1 AND time >= :minTime 
        ORDER BY id DESC
    """)
    /**
     * The lower bound is inclusive, and a row with a null time never matches any of the time
     * filters.
     */
    fun getPassRecordByMinTime(minTime: String): DataSource.Factory<Int, PassRecord>

    // inner PassRecord by range
    @Query("""
        SELECT id, name, person_id, verifyStatus 
        FROM owner_verification 
        WHERE verifyStatus = 1 AND time BETWEEN :startTime AND :endTime 
        ORDER BY id DESC
    """)
    /**
     * BETWEEN includes both ends; if startTime sorts after endTime the result is empty rather than
     * swapped.
     */
    fun getPassRecord(startTime: String, endTime: String): DataSource.Factory<Int, PassRecord>

    // inner search PassRecord by name
    @Query("SELECT id, name, person_id, verifyStatus " +
            "FROM owner_verification " +
            "WHERE name LIKE '%' || :keyword || '%' AND verifyStatus = 1 " +
            "ORDER BY id DESC")
    /**
     * This is a substring match: an empty keyword matches every passed row with a non-null name,
     * and a % or _ in the keyword acts as a wildcard.
     */
    fun searchPassRecord(keyword: String): DataSource.Factory<Int, PassRecord>

    // stranger 的 list
    @Query("SELECT * FROM owner_verification WHERE verifyStatus = 0 ORDER BY id DESC")
    fun getStrangerRecord(): DataSource.Factory<Int, VerificationInfo>

    // stranger by max time
    @Query("""
        SELECT * 
        FROM owner_verification 
        WHERE verifyStatus = 0 AND time <= :maxTime 
        ORDER BY id DESC
    """)
    /**
     * The bounds are inclusive as in the passed-record variants, but whole rows are returned.
     */
    fun getStrangerRecordByMaxTime(maxTime: String): DataSource.Factory<Int, VerificationInfo>

    // stranger by min time
    @Query("""
        SELECT * 
        FROM owner_verification 
        WHERE verifyStatus = 0 AND time >= :minTime 
        ORDER BY id DESC
    """)
    fun getStrangerRecordByMinTime(minTime: String): DataSource.Factory<Int, VerificationInfo>

    // stranger by range
    @Query("""
        SELECT * 
        FROM owner_verification 
        WHERE verifyStatus = 0 AND time BETWEEN :startTime AND :endTime 
        ORDER BY id DESC
    """)
    fun getStrangerRecord(startTime: String, endTime: String): DataSource.Factory<Int, VerificationInfo>

    // search stranger by id
    @Query("SELECT * FROM owner_verification " +
            "WHERE strangerId LIKE '%' || :keyword || '%' " +
            "AND verifyStatus = 0 " +
            "ORDER BY id DESC")
    /**
     * This matches on strangerId rather than name, with the same substring and wildcard behaviour
     * as the name search.
     */
    fun searchStrangerRecord(keyword: String): DataSource.Factory<Int, VerificationInfo>

    // 获取全部有干部图片位置的 id
    @Query("SELECT * FROM owner_verification WHERE personImagePath IS NOT NULL")
    fun getPassIdWithFaceImage(): List<VerificationInfo>

    // 通过时间段获取全部有干部图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time BETWEEN :startTime AND :endTime " +
            "AND personImagePath IS NOT NULL")
    /**
     * verifyStatus is ignored: every row in the inclusive range with a non-null personImagePath is
     * returned as a list loaded all at once.
     */
    fun getPassIdWithFaceImage(startTime: String, endTime: String): List<VerificationInfo>

    // 通过 max time 获取全部有干部图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time <= :maxTime " +
            "AND personImagePath IS NOT NULL")
    fun getPassIdWithFaceImageByMaxTime(maxTime: String): List<VerificationInfo>

    // 通过 min time 获取全部有干部图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time >= :minTime " +
            "AND personImagePath IS NOT NULL")
    fun getPassIdWithFaceImageByMinTime(minTime: String): List<VerificationInfo>

    // 获取全部有陌生人图片位置的 id
    @Query("SELECT * FROM owner_verification WHERE strangerImagePath IS NOT NULL")
    fun getStrangerIdWithFaceImage(): List<VerificationInfo>

    // 通过时间段获取全部有陌生人图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time BETWEEN :startTime AND :endTime " +
            "AND strangerImagePath IS NOT NULL")
    /**
     * This mirrors the personImagePath queries but keys on strangerImagePath, so a row with both
     * paths set appears in both result sets.
     */
    fun getStrangerIdWithFaceImage(startTime: String, endTime: String): List<VerificationInfo>

    // 通过 max time 获取全部有陌生人图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time <= :maxTime " +
            "AND strangerImagePath IS NOT NULL")
    fun getStrangerIdWithFaceImageByMaxTime(maxTime: String): List<VerificationInfo>

    // 通过 min time 获取全部有陌生人图片位置的 id
    @Query("SELECT * FROM owner_verification " +
            "WHERE time >= :minTime " +
            "AND strangerImagePath IS NOT NULL")
    fun getStrangerIdWithFaceImageByMinTime(minTime: String): List<VerificationInfo>


    /**
     * REPLACE removes any row that clashes on the key and inserts this one, then returns the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(faceVerifyRecord: VerificationInfo): Long

    /**
     * Rows are matched by primary key, and the result is how many were removed, which is zero when
     * none existed.
     */
    @Delete
    fun delete(faceVerifyRecord: VerificationInfo): Int

    /**
     * Every listed row is deleted in one call, and the result is the total removed.
     */
    @Delete
    fun delete(records: List<VerificationInfo>): Int

    /**
     * For example, offset 20 and limit 10 give the 21st to 30th rows by newest timestamp, and an
     * offset past the end gives an empty list.
     */
    @Query("SELECT * FROM owner_verification ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getVerificationRecord(offset: Int, limit: Int): MutableList<VerificationInfo>

    /**
     * This pages the same way restricted to strangers, so offsets count stranger rows only.
     */
    @Query("SELECT * FROM owner_verification WHERE verifyStatus = 0 ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getStrangerVerificationRecord(offset: Int, limit: Int): MutableList<VerificationInfo>

    @Query("SELECT * FROM owner_verification WHERE verifyStatus = 1 ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getOwnerVerificationRecord(offset: Int, limit: Int): MutableList<VerificationInfo>

    /**
     * Rows of both statuses are counted.
     */
    @Query("SELECT COUNT(*) FROM owner_verification")
    fun getCount(): Int

    /**
     * All rows of both statuses are removed in one statement.
     */
    @Query("DELETE FROM owner_verification")
    fun clearTable()

    // 导出所有通过的记录
    @Query("SELECT id, name, verifyStatus FROM owner_verification WHERE verifyStatus = 1")
    fun getExportedSuccessRecords(): List<ExportVerificationInfo>

    // 导出所有陌生人记录
    @Query("SELECT id, strangerId, verifyStatus FROM owner_verification WHERE verifyStatus = 0")
    fun getExportedStrangerRecords(): List<ExportVerificationInfo>

}
