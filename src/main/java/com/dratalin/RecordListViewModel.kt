/*
 * Serves observable paged lists of stored records, and deletes records together with their image
 * files, for six record kinds chosen by an integer type and narrowed by an optional time window.
 * getData stores the type and both bounds, then picks one of four query methods by which bounds
 * are set. Each query method switches on the stored type to choose a DAO query and wraps it with
 * LivePagedListBuilder using the shared paging config. The stored type and bounds also act as the
 * key of a one-entry cache of the last result. deleteAllData removes records by window or by an
 * explicit list, deleteSelectedData removes items whose isSelected flag is true, and both report 0
 * or 3.
 */
package com.dratalin

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dratalin.repo.bean.PassRecord
import com.dratalin.repo.db.AppDatabase
import java.io.File
import java.text.SimpleDateFormat

/**
 * The query methods read the fields type, minTime and maxTime rather than taking parameters, so
 * they only give the intended rows after getData has set those fields.
 */
class RecordListViewModel : BaseViewModel() {

    /**
     * 加载类型：0，人员；1，已验证；2，未验证；3，二维码记录；4、参观者；5、访客；
     */
    var type: Int = 0

    /**
     * Lower bound in epoch milliseconds for the last query, with -1 meaning unbounded; types 0 to
     * 2 receive it formatted as a date-time string and types 3 to 5 receive it divided by 1000
     * into seconds.
     */
    private var minTime: Long = -1L

    /**
     * Upper bound with the same units and the same -1 sentinel as minTime.
     */
    private var maxTime: Long = -1L

    /**
     * Result of the last getData call, stored with its element type erased so one field can hold
     * any record list; it is reused only while type and both bounds are unchanged.
     */
    private var cachedData: LiveData<PagedList<Any>>? = null

    /**
     * Created on first use and shared by every query and delete; format(Long) treats the number as
     * epoch milliseconds and renders it in the default time zone.
     */
    private val mSimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }

    /**
     * Every paged list loads 15 rows per page and starts the next load once access comes within 5
     * items of the loaded edge.
     */
    val mPagedListConfig by lazy { PagedList.Config.Builder()
        .setPrefetchDistance(5)
        .setPageSize(15)
        .build() }

    /**
     * The defaults copy the current bounds, so calling getData(type) alone keeps the last time
     * window; pass -1 explicitly to drop a bound. Example: after getData(1, 1000L, 5000L), a call
     * to getData(2) queries type 2 between the same 1000 and 5000 ms.
     */
    fun <T> getData(type: Int = 0, minTime: Long = this.minTime, maxTime: Long = this.maxTime): LiveData<PagedList<T>>? {
        logInfo("加载人脸列表 ----------- ")
        // A hit needs all three values to be equal; the same type and minTime with a new maxTime
        // misses, builds a fresh list and replaces the cached one.
        cachedData?.also {
            if (type == this.type && this.minTime == minTime && this.maxTime == maxTime)
                return cast<LiveData<PagedList<T>>>(it)
        }
        // The fields must be written before the query call, because queryByTimeRange and its
        // siblings read this.type, this.minTime and this.maxTime.
        this.type = type
        this.minTime = minTime
        this.maxTime = maxTime
        // The branch depends only on which bounds differ from -1: both set gives a range query,
        // one set gives an open-ended query, and neither gives every row of the type.
        val dataSource = if (minTime != -1L && maxTime != -1L) {
            queryByTimeRange<T>()
        } else if (minTime != -1L) {
            queryByMinTime<T>()
        } else if (maxTime != -1L) {
            queryByMaxTime<T>()
        } else {
            queryAll<T>()
        }
        // The type must be 0 to 5; any other value makes the query return null, so the !! throws
        // NullPointerException after the fields have already been updated.
        cachedData = cast(dataSource!!)
        return dataSource
    }

    /**
     * Builds the paged list filtered only by minTime, using the DAO method that matches the stored
     * type.
     */
    private fun <T> queryByMinTime(): LiveData<PagedList<T>>? {
        val data = when (type) {
            0 -> {
                // Types 0 to 2 pass the bound as a "yyyy-MM-dd HH:mm:ss" string.
                val dataSource = AppDatabase.getInstance(App.instance()).personnelInfoDao().getAllByMinTime(mSimpleDateFormat.format(minTime))
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            1 -> {
                val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getPassRecordByMinTime(mSimpleDateFormat.format(minTime))
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            2 -> {
                val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getStrangerRecordByMinTime(mSimpleDateFormat.format(minTime))
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            3 -> {
                // Types 3 to 5 pass whole seconds: integer division drops the milliseconds, so
                // 1700000000999 becomes 1700000000.
                val dataSource = AppDatabase.getInstance(App.instance()).qrVisitRecordDao().getAllByMinTime(minTime / 1000)
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            4 -> {
                // Types 4 and 5 share one DAO method; the last argument, 1 for type 4 and 0 for
                // type 5, is the only difference between the two calls.
                val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAllByMinTime(minTime / 1000, 1)
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            5 -> {
                val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAllByMinTime(minTime / 1000, 0)
                LivePagedListBuilder(dataSource, mPagedListConfig).build()
            }
            else -> null
        }
        // An unknown type reaches this point as null and is returned as null.
        return cast(data)
    }

    /**
     * Same type mapping as queryByMinTime, with maxTime as the only bound; the cast wraps the
     * whole when, so an unknown type also yields null here.
     */
    private fun <T> queryByMaxTime(): LiveData<PagedList<T>>? {
        val data = cast<LiveData<PagedList<T>>>(
            when (type) {
                0 -> {
                    val dataSource = AppDatabase.getInstance(
                        App.instance()
                    ).personnelInfoDao().getAllByMaxTime(mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                1 -> {
                    val dataSource = AppDatabase.getInstance(
                        App.instance()
                    ).verificationRecordDao.getPassRecordByMaxTime(mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                2 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getStrangerRecordByMaxTime(mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                3 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).qrVisitRecordDao().getAllByMaxTime(maxTime / 1000)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                4 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAllByMaxTime(maxTime / 1000, 1)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                5 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAllByMaxTime(maxTime / 1000, 0)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                else -> null
            }
        )
        return data
    }

    /**
     * Applies both bounds: types 0 to 2 pass two formatted strings, types 3 to 5 pass two second
     * values, and the visitor types still add the 1/0 argument last.
     */
    private fun <T> queryByTimeRange(): LiveData<PagedList<T>>? {
        val data = cast<LiveData<PagedList<T>>>(
            when (type) {
                0 -> {
                    val dataSource = AppDatabase.getInstance(
                        App.instance()
                    ).personnelInfoDao().getAll(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                1 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getPassRecord(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                2 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getStrangerRecord(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                3 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).qrVisitRecordDao().getAll(minTime / 1000, maxTime / 1000)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                4 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAll(minTime / 1000, maxTime / 1000, 1)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                5 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAll(minTime / 1000, maxTime / 1000, 0)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                else -> null
            }
        )
        return data
    }

    /**
     * Applies no time filter: each type gets its unfiltered DAO query, and types 4 and 5 are again
     * split only by the 1/0 argument.
     */
    private fun <T> queryAll(): LiveData<PagedList<T>>? {
        val data = cast<LiveData<PagedList<T>>>(
            when (type) {
                0 -> {
                    val dataSource = AppDatabase.getInstance(
                        App.instance()
                    ).personnelInfoDao().getAll()
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                1 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getPassRecord()
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                2 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).verificationRecordDao.getStrangerRecord()
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                3 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).qrVisitRecordDao().getAll()
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                4 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAll(1)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                5 -> {
                    val dataSource = AppDatabase.getInstance(App.instance()).visitorRecordDao.getAll(0)
                    LivePagedListBuilder(dataSource, mPagedListConfig).build()
                }
                else -> null
            }
        )
        return data
    }

    /**
     * Deletes each record's row, then its face image file, and returns 0 in every case. map runs
     * eagerly over the whole list, so all rows go before any file. none with a predicate that
     * always yields false visits every element, so here it acts as a forEach whose result is
     * ignored.
     */
    private fun deleteVerificationRecords(faceRecordDao: FaceRecordDao, verificationInfo: List<VerificationInfo>): Int {
        verificationInfo.map { faceRecordDao.delete(it); it }.none { FileUtils.deleteFile(File(it.faceImage)); false }
        return 0
    }

    /**
     * Follows the same pattern as deleteVerificationRecords, but each record has two files,
     * identificationPhoto and idPhoto, and both are deleted after all rows are gone.
     */
    private fun deleteVisitorRecords(visitorRecordDao: VisitorRecordDao, visitorRecords: List<VisitorRecord>): Int {
        visitorRecords.map { visitorRecordDao.delete(it); it }.none {
            FileUtils.deleteFile(File(it.identificationPhoto)); FileUtils.deleteFile(File(it.idPhoto)); false }
        return 0
    }

    /**
     * Deletes records of one type, taken from data when it is given and otherwise from the DAO by
     * time window, where -1 means no bound. Returns 3 when data cannot be cast to the type's
     * record list or the type is unknown, and 0 otherwise; for type 0 it also returns 3 when the
     * full wipe reports failure.
     */
    fun deleteAllData(type: Int, minTime: Long, maxTime: Long, data: List<Any>? = null): Int {
        val hasMinTime = minTime != -1L
        val hasMaxTime = maxTime != -1L
        when (type) {
            0 -> {
                val personnelInfoDao = AppDatabase.getInstance(App.instance()).personnelInfoDao()
                // userList stays null only when data is null; a non-null data list whose cast
                // yields null ends the call with 3.
                val userList = data?.let { cast<List<PersonnelInfo>>(data) ?: return 3 }
                if (userList == null) {
                    if (hasMinTime && hasMaxTime) {
                        // Each row's userId goes to the helper with the second argument true only
                        // at the last index; for three rows the calls receive false, false, true.
                        val dataList = personnelInfoDao.getIdWithPhoto(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                        dataList.forEachIndexed { index, data ->
                            PersonnelDataHelper.deletePersonnel(data.userId, index == dataList.size - 1)
                        }
                    } else if (hasMinTime) {
                        val dataList = personnelInfoDao.getIdWithPhotoByMinTime(mSimpleDateFormat.format(minTime))
                        dataList.forEachIndexed { index, data ->
                            PersonnelDataHelper.deletePersonnel(data.userId, index == dataList.size - 1)
                        }
                    } else if (!hasMaxTime) {
                        // With no bounds, the whole personnel set goes through one helper call
                        // instead of per-row deletes, and a false result is reported as 3.
                        if (!PersonnelDataHelper.deleteAllPersonnelData())
                            return 3
                    } else {
                        val dataList = personnelInfoDao.getIdWithPhotoByMaxTime(mSimpleDateFormat.format(maxTime))
                        dataList.forEachIndexed { index, data ->
                            PersonnelDataHelper.deletePersonnel(data.userId, index == dataList.size - 1)
                        }
                    }
                } else {
                    userList.forEachIndexed { index, data ->
                        PersonnelDataHelper.deletePersonnel(data.userId, index == userList.size - 1)
                    }
                }
            }
            1 -> {
                val verificationRecordDao = AppDatabase.getInstance(App.instance()).verificationRecordDao
                if (data != null) {
                    // Given PassRecord items, each image file is deleted while the
                    // VerificationInfo list is built, so files go before rows, the reverse of the
                    // order in deleteVerificationRecords; the rows are then removed in one bulk
                    // delete.
                    val verificationInfoList = cast<List<PassRecord>>(data)?.map {
                        FileUtils.deleteFile(File(it.faceImage))
                        VerificationInfo(faceImage = it.faceImage, id = it.id) } ?: return 3
                    verificationRecordDao.delete(verificationInfoList)
                    return 0
                }
                // Without data, the window picks one of four DAO queries, and the result goes
                // through deleteVerificationRecords.
                val dataList = when {
                    hasMinTime && hasMaxTime -> verificationRecordDao.getPassIdWithFaceImage(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                    hasMinTime -> verificationRecordDao.getPassIdWithFaceImageByMinTime(mSimpleDateFormat.format(minTime))
                    hasMaxTime -> verificationRecordDao.getPassIdWithFaceImageByMaxTime(mSimpleDateFormat.format(maxTime))
                    else -> verificationRecordDao.getPassIdWithFaceImage()
                }
                return deleteVerificationRecords(verificationRecordDao, dataList)
            }
            2 -> {
                val verificationRecordDao = AppDatabase.getInstance(App.instance()).verificationRecordDao
                // Elvis chain: data, when present, must cast to a VerificationInfo list or the
                // call returns 3, while null data falls through to the window query.
                val dataList = data?.let { cast<List<VerificationInfo>>(data) ?: return 3 } ?: when {
                    hasMinTime && hasMaxTime -> verificationRecordDao.getStrangerIdWithFaceImage(mSimpleDateFormat.format(minTime), mSimpleDateFormat.format(maxTime))
                    hasMinTime -> verificationRecordDao.getStrangerIdWithFaceImageByMinTime(mSimpleDateFormat.format(minTime))
                    hasMaxTime -> verificationRecordDao.getStrangerIdWithFaceImageByMaxTime(mSimpleDateFormat.format(maxTime))
                    else -> verificationRecordDao.getStrangerIdWithFaceImage()
                }
                return deleteVerificationRecords(verificationRecordDao, dataList)
            }
            3 -> {
                val qrVisitRecordDao = AppDatabase.getInstance(App.instance()).qrVisitRecordDao()
                val qrVisitRecordData = data?.let { cast<List<QrVisitRecord>>(data) ?: return 3 } ?: when {
                    hasMinTime && hasMaxTime -> qrVisitRecordDao.getIdWithVerifyImage(minTime / 1000, maxTime / 1000)
                    hasMinTime -> qrVisitRecordDao.getIdWithVerifyImageByMinTime(minTime / 1000)
                    hasMaxTime -> qrVisitRecordDao.getIdWithVerifyImageByMaxTime(maxTime / 1000)
                    else -> {
                        AppDatabase.getInstance(App.instance()).qrVisitRecordDao().clearTable()
                        FileUtils.deleteFile(File(DatabaseConfig.visitorQRCodePhotoDirectory))
                        return 0
                    }
                }
                // Deletes rows first, then each verifyImage file; this branch then falls through
                // to the final return 0.
                qrVisitRecordData.map { qrVisitRecordDao.delete(it); it }
                    .none { FileUtils.deleteFile(File(it.verifyImage)); false }
            }
            4, 5 -> {
                // Types 4 and 5 differ only in the 1/0 argument passed to every visitor query.
                val isVisitor = type == 4
                val visitorRecordDao = AppDatabase.getInstance(App.instance()).visitorRecordDao
                val visitorList = data?.let { cast<List<VisitorRecord>>(data) ?: return 3 } ?: when {
                    hasMinTime && hasMaxTime -> visitorRecordDao.getAllIdWithPhoto(minTime / 1000, maxTime / 1000, if (isVisitor) 1 else 0)
                    hasMinTime -> visitorRecordDao.getAllIdWithPhotoByMinTime(minTime / 1000, if (isVisitor) 1 else 0)
                    hasMaxTime -> visitorRecordDao.getAllIdWithPhotoByMaxTime(maxTime / 1000, if (isVisitor) 1 else 0)
                    else -> visitorRecordDao.getAllIdWithPhoto(if (isVisitor) 1 else 0)
                }
                return deleteVisitorRecords(visitorRecordDao, visitorList)
            }
            else -> return 3
        }
        return 0
    }

    /**
     * Deletes the items in dataList whose isSelected is true, taking at most selectedCount of them
     * in list order. Returns 3 for a null list or an unknown type, and 0 otherwise; a failed cast
     * leaves nothing selected for types 1 to 5 and skips type 0 entirely.
     */
    fun deleteSelectedData(type: Int, dataList: List<Any>?, selectedCount: Int): Int {
        // A null dataList skips the when and returns 3 through the trailing elvis.
        dataList?.also {
            when (type) {
                // If fewer items are selected than selectedCount, isLast is never true, so every
                // selected item is still deleted without the last flag and the loop ends normally.
                0 -> cast<List<PersonnelInfo>>(it)?.let { personnelList ->
                    var deletedCount = 0
                    for (item in personnelList)
                        if (item.isSelected == true) {
                            // the last selected item is flagged so the helper can finish up
                            val isLast = ++deletedCount == selectedCount
                            PersonnelDataHelper.deletePersonnel(item.userId, isLast)
                            if (isLast) return 0
                        }
                }
                1 -> {
                    // The capacity equals selectedCount, so a negative count throws
                    // IllegalArgumentException. With selectedCount 2 and flags [true, false, true,
                    // true], the first and third items are collected and the loop stops before the
                    // fourth.
                    val selectedData = ArrayList<VerificationInfo>(selectedCount)
                    // PassRecord items are reduced to VerificationInfo objects carrying only the
                    // id and the face image path that the delete uses.
                    cast<List<PassRecord>>(it)?.apply {
                        for (item in this)
                            if (item.isSelected == true) {
                                selectedData.add(VerificationInfo(faceImage = item.faceImage, id = item.id))
                                if (selectedData.size == selectedCount) break
                            }
                    }
                    return deleteVerificationRecords(
                        AppDatabase.getInstance(App.instance()).verificationRecordDao,
                        selectedData)
                }
                2 -> {
                    val selectedData = ArrayList<VerificationInfo>(selectedCount)
                    // isSelected is compared with true, so a null flag counts as not selected.
                    cast<List<VerificationInfo>>(it)?.apply {
                        for (item in this)
                            if (item.isSelected == true) {
                                selectedData.add(item)
                                if (selectedData.size == selectedCount) break
                            }
                    }
                    return deleteVerificationRecords(
                        AppDatabase.getInstance(App.instance()).verificationRecordDao,
                        selectedData
                    )
                }
                3 -> {
                    val selectedData = ArrayList<QrVisitRecord>(selectedCount)
                    cast<List<QrVisitRecord>>(it)?.apply {
                        for (item in this)
                            if (item.isSelected == true) {
                                selectedData.add(item)
                                if (selectedData.size == selectedCount) break
                            }
                    }
                    // QR records use one bulk delete of the collected list, followed by deletion
                    // of the verifyImage files, and the branch falls through to the final return
                    // 0.
                    AppDatabase.getInstance(App.instance()).qrVisitRecordDao().delete(selectedData.toMutableList<QrVisitRecord?>())
                    selectedData.none { q -> FileUtils.deleteFile(File(q.verifyImage)); false }
                }
                // Both visitor types share the same collection and deletion path.
                4, 5 -> {
                    val selectedData = ArrayList<VisitorRecord>(selectedCount)
                    cast<List<VisitorRecord>>(it)?.apply {
                        for (item in this)
                            if (item.isSelected == true) {
                                selectedData.add(item)
                                if (selectedData.size == selectedCount) break
                            }
                    }
                    return deleteVisitorRecords(
                        AppDatabase.getInstance(App.instance()).visitorRecordDao,
                        selectedData
                    )
                }
                else -> return 3
            }
        } ?: return 3
        return 0
    }

    companion object
}
