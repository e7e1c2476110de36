/*
 * Runs a face-enrollment screen. getPersonnelInfo loads an existing PersonnelInfo or builds a new
 * one on the IO dispatcher, then publishes it through liveDataPersonnelInfo. It also sets
 * isEditing, the DL-number counter and the original validity timestamp. getEnrollUserId and
 * changeValidityPeriod read that state, so getPersonnelInfo has to run first. addFace encodes both
 * bitmaps and posts the repository's result as a single event.
 */
package com.dratalin

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dratalin.repo.bean.WellResponse
import com.dratalin.repo.db.AppDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnrollFaceViewModel(application: Application) : AppBaseViewModel(application) {

    companion object

    val liveDataPersonnelInfo by lazy { MutableLiveData<PersonnelInfo>() }
    val liveDataAddFaceResult by lazy { SingleLiveEvent<WellResponse<Any>>() }
    private val mUploadRecordRepo by lazy { UploadRecordRepo() }
    private val mSynPersonnelDataRepo by lazy { SynPersonnelDataRepo() }
    private val mDataFormatYHM by lazy { SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()) }
    private val mDataFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    var personnelInfo: PersonnelInfo? = null //人员信息
    private var isEditing: Boolean = false
    /**
     * Holds the numeric part of the latest DL id, which getEnrollUserId turns into text. Editing
     * mode ignores it.
     */
    private var mEnrollUserId: Long = 0 //实际上本地数据库计算得出，但是编辑的时候不能修改id

    /**
     * Holds the stored validity in epoch milliseconds while editing, or -1 when the stored record
     * had none, which turns off the earlier-date check.
     */
    private var mOldValidityPeriod = 0L
    private var mModifyUserId: String = ""

    //触发添加底图人脸 业务
    fun addFace(personnelInfo: PersonnelInfo?, visibilityBitmap: Bitmap?, invisibleBitmap: Bitmap?) {
        // The error is set with value rather than postValue, so this early exit expects to be on
        // the main thread.
        if (null == personnelInfo || null == visibilityBitmap || null == invisibleBitmap) {
            liveDataAddFaceResult.value =
                WellResponse(-1, "", "数据格式异常")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            //两张底图转字符串
            val maskImage = BitmapUtils.bitmapToString(visibilityBitmap)
            val lightImage = BitmapUtils.bitmapToString(invisibleBitmap)
            //新增
            val syncResult = mSynPersonnelDataRepo.addFace(
                personnelInfo, maskImage, lightImage
            )
            //回传结果
            liveDataAddFaceResult.postValue(syncResult)
        }
    }

    //修改有效期，编辑时新有效期不能早于原有效期
    fun changeValidityPeriod(typeTo: String): String {
        // Short-circuiting means typeTo is only parsed while editing, and it must then be
        // yyyy-MM-dd or parse throws. If the old date is later than typeTo, the method returns the
        // rejection text; an empty return means the date was accepted.
        if (this.isEditing && (mDataFormat.parse(typeTo).time < mOldValidityPeriod) && (mOldValidityPeriod != -1L)
        ) return getApplication<App>().getString(R.string.lr)
        personnelInfo?.validityPeriod = typeTo
        // Nothing is published while no record has been loaded.
        if (personnelInfo != null)
            liveDataPersonnelInfo.value = this.personnelInfo
        return ""
    }

    //检查userId是否可用
    suspend fun checkUserId(userId: String): Boolean {
        // Returns true only when no stored row has this userId.
        return AppDatabase.getInstance(getApplication()).personnelInfoDao()
            .getPersonnelInfoByIdSuspend(userId) == null
    }

    fun getEnrollUserId(isAdd : Boolean = true): String {
        if (isEditing) return mModifyUserId
        // With isAdd true, the counter is incremented before formatting, so a counter of 41 yields
        // "DL000042". With isAdd false, the current number is returned again.
        if (isAdd) ++mEnrollUserId
        return "DL${
            String.format(
                "%06d",
                mEnrollUserId
            )
        }"
    }


    //---------------------------------------------以上业务----------------------------------------------

    //有效期转毫秒时间戳，没有有效期时返回当前时间
    fun getDefaultValidityTimestamp(): Long = parseValidityTime(
        personnelInfo?.validityPeriod, System.currentTimeMillis()
    )

    private fun parseValidityTime(period: String?, default: Long): Long {
        // Treats the literal text "null" the same as a missing value.
        return if (!period.isNullOrBlank() && period != "null") {
            // A slash selects yyyy/MM/dd, anything else yyyy-MM-dd. Text that neither format can
            // parse throws.
            when (period.contains("/")) {
                true -> mDataFormatYHM
                else -> mDataFormat
            }.parse(period).time
        } else default
    }

    //上传编辑的人员信息时
    fun uploadEditData(personnelInfo: PersonnelInfo?) {
        if (this.isEditing && personnelInfo != null)
            // Runs on AppScope rather than viewModelScope, and only in editing mode.
            AppScope.launch(Dispatchers.IO) {
                logInfo("准备上传编辑过的数据 ---------- ")
                mUploadRecordRepo.uploadEditData(personnelInfo)
            }
    }


    //(false - 本地唯一userId == null) || (true - 根据userId查询数据库编辑信息)
    fun getPersonnelInfo(editing: Boolean, userId: String) {
        // Once liveDataPersonnelInfo holds a value, later calls keep the existing state.
        if (liveDataPersonnelInfo.value != null) return
        viewModelScope.launch(Dispatchers.IO) {
            isEditing = editing
            if (!isEditing) { //默认唯一上一个userid++
                //传入的userId不为空时使用它，否则取数据库中最后一个
                mEnrollUserId = when (userId.isNotBlank()) {
                    // "DL000007" gives 7; text that is not a number after removing "DL" gives 0.
                    true -> userId.replace("DL", "").toLongOrNull() ?: 0
                    else -> AppDatabase.getInstance(getApplication()).personnelInfoDao()
                        .getLastPersonnelInfo("DL")?.userId?.replace("DL", "")?.toLongOrNull() ?: 0
                }
                val calendar = Calendar.getInstance()
                // The default validity is one year from today. Calendar.MONTH is zero-based, hence
                // the +1.
                val year = calendar[Calendar.YEAR] + 1
                val month = calendar[Calendar.MONTH] + 1
                val day = calendar[Calendar.DATE]
                // Calling getEnrollUserId() here increments the counter, so a new person gets the
                // last stored number plus one.
                personnelInfo = PersonnelInfo(
                    getEnrollUserId(),
                    validityPeriod = "$year-${
                        DateFormatUtils.addZero(month)
                    }-${DateFormatUtils.addZero(day)}"
                )
                liveDataPersonnelInfo.postValue(personnelInfo)
            } else {
                mModifyUserId = userId
                AppDatabase.getInstance(getApplication()).personnelInfoDao()
                    .getPersonnelInfoById(userId)?.let {
                        // The -1 default marks a record without a validity, which
                        // changeValidityPeriod skips when checking.
                        mOldValidityPeriod = parseValidityTime(it.validityPeriod, -1)
                        personnelInfo = it
                        liveDataPersonnelInfo.postValue(it)
                    }
            }
        }
    }
}
