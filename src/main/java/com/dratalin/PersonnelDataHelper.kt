/*
 * Coordinates adding and deleting personnel and visitors, and brackets bulk changes with a sync
 * session held in companion state. startSynData sets the shared flag, broadcasts the start action,
 * sets faceMinDistance to 3.0f and blocks until identification stops. endSynData posts
 * EndSynDataTask after a delay, and each new startSynData removes that pending task, so
 * finishSynData runs only after a quiet period. A timeout task posted on the same handler is
 * rescheduled on every start. Add methods normalize "null" text and ID numbers, check photo or
 * template presence, purge expired records, then delegate to PersonnelService; deletes hit
 * PersonnelService first, then Room rows and photo files.
 */
package com.dratalin

import android.content.Intent
import android.util.Log
import com.dratalin.repo.bean.PersonnelInfoBean
import com.dratalin.repo.bean.WSBaseDataResult
import com.dratalin.repo.bean.WSDelMultiResult
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.runBlocking
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 人员数据 增加/ 删除
 */
class PersonnelDataHelper {

    companion object {

        /**
         * Both this and manager return the companion object itself, so they are aliases for the
         * static helpers.
         */
        val personnelManager get() = this

        val manager get() = this

        /**
         * True from the first startSynData until finishSynData; always read and written through
         * isSynData().
         */
        private var synDataFlag = AtomicBoolean(false)

        /**
         * Reference to the pending end-of-sync task; finishSynData clears it.
         */
        private var endSynDataTask: Runnable? = null

        /**
         * Whether this is null decides if scheduleSynTimeout uses the 10-minute or the 3-minute
         * delay.
         */
        var syncTimeoutTask : Runnable? = null


        /**
         * 结束人员信息[添加/ 修改/ 删除] 事件
         */
        object EndSynDataTask : Runnable {
            /**
             * Runs once no new sync event has arrived within the endSynData wait; if finishSynData
             * throws, the catch repeats the broadcast, timeout removal and flag reset so the
             * session still closes.
             */
            override fun run() {
                try {
                    finishSynData()
                } catch (e: Exception) {
                    Logger.logError("end syn data 异常： " + Log.getStackTraceString(e))
                    LocalBroadcaster.getInstance(App.instance().applicationContext).sendBroadcast(
                        Intent(DeviceSettings.ConfidenceLevels.FINISH_SYN_DATA_ACTION)
                    )
                    AppHandlerHolder.instance.removeCallback(syncTimeoutTask)

                    syncTimeoutTask = null
                    isSynData().set(false)

                    endSynDataTask = null
                }
            }

        }


        /**
         * Undoes startSynData: restores faceMinDistance from AppConfig, releases PersonnelService
         * and broadcasts the finish action, then clears the timeout, both task references and the
         * flag so the next start opens a new session.
         */
        fun finishSynData() {
            LivenessController().faceMinDistance = AppConfig.minFaceDistance
            PersonnelService.instance.release()
            LocalBroadcaster.getInstance(App.instance().applicationContext).sendBroadcast(
                Intent(DeviceSettings.ConfidenceLevels.FINISH_SYN_DATA_ACTION)
            )
            // 移除任务
            AppHandlerHolder.instance.removeCallback(syncTimeoutTask)


            syncTimeoutTask = null
            endSynDataTask = null
            isSynData().set(false)
        }

        fun isSynData() = synDataFlag

        /**
         * Replaces the flag object itself; a caller that cached the previous instance from
         * isSynData keeps reading the old one.
         */
        fun setSynData(flag: AtomicBoolean) {
            synDataFlag = flag
        }


        /**
         * 开始同步人员数据
         */
        fun startSynData() {
            // 添加 新事件前 先 取消准备完成 预定任务
            AppHandlerHolder.instance.removeCallback(endSynDataTask)
            // Done before the already-syncing check, so every new event, even inside a running
            // session, pushes the timeout back.
            scheduleSynTimeout()

            // Later starts within one session skip the broadcast and distance change.
            if (isSynData().get()) {
                return
            }

            isSynData().set(true)
            LocalBroadcaster.getInstance(App.instance().applicationContext).sendBroadcast(
                Intent(DeviceSettings.ConfidenceLevels.START_SYN_DATA_ACTION)
            )
            LivenessController().faceMinDistance = 3.0f


            // 等待识别结束
            Logger.logInfo("start syn data  是否正在识别  ----------${DeviceSettings.ConfidenceLevels.isIdentification} ")
            // Blocks the calling thread until isIdentification reads false, so this method returns
            // only when no identification is running.
            while (DeviceSettings.ConfidenceLevels.isIdentification) {

            }
        }

        /**
         * 结束同步事件
         */

        fun endSynData(wait: Long = 6000) {
            // 如果一段时间后未再添加新的事件，即为结束事件
            AppHandlerHolder.instance.removeCallback(endSynDataTask)
            Logger.logInfo("endSynData --- ${isSynData().get()} -- $wait")
            // With no active session there is nothing to end; any pending end task was already
            // removed above.
            if (!isSynData().get()) {
                return
            }
            // Debounced end: endSynData() posts the task for 6000 ms, and a startSynData within
            // those 6 s removes it and keeps the session open; wait <= 0 finishes at once.
            if (wait > 0) {
                if (endSynDataTask == null) {
                    endSynDataTask = EndSynDataTask

                }
                AppHandlerHolder.instance.handler.postDelayed(endSynDataTask, wait)
            } else {
                finishSynData()
            }
        }

        /**
         * 同步超时任务：首次 10 min 后触发，已存在时重新安排为 3 min 后触发
         */
        fun scheduleSynTimeout() {
            // Example: the first call in a session posts the timeout after 600000 ms; later calls
            // find the task set, remove it and repost it after 180000 ms.
            val delay =
                if (syncTimeoutTask == null) 10 * 60 * 1000L else 3 * 60 * 1000L
            // 移除之前的超时任务
            AppHandlerHolder.instance.removeCallback(syncTimeoutTask)

            // 若不存在则创建超时任务
            if (syncTimeoutTask == null) {
                // Created once per session and reused by every later repost until finishSynData
                // clears it.
                syncTimeoutTask = ForceStopTask(delay)
            }

            // 设置新的超时任务
            AppHandlerHolder.instance.handler.postDelayed(syncTimeoutTask, delay)
        }


        /***
         * 删除过期的人员信息
         */
        fun deleteExpiredPersonnel() {
            // Runs only when the clean option is 1; otherwise expired personnel and visitors are
            // kept.
            if (AppConfig.expiredPersonnelClean == 1) {
                val currentTime =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.locale).format(Date())
                val appDatabase = AppDatabase.getInstance(App.instance())

                val expiredList = appDatabase.personnelInfoDao().getIdWithPhotoByMaxTime(currentTime)
                // Only the last entry passes force = true: with 3 expired ids, indexes 0 and 1
                // pass false and index 2 passes true.
                expiredList
                    .forEachIndexed { index, personnelInfo
                        ->
                        deletePersonnel(personnelInfo.userId,
                            index == expiredList.size - 1)
                    }
                appDatabase.visitorInfoDao.deleteByValidityPeriod(currentTime)
            }
        }


        /**
         * 新增人员
         * @return Int 新增结果 2 注册图片不符合功能要求   数据格式错误 3
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun addPersonnel(bean: PersonnelInfoBean, force: Boolean = false): Int {

            // Returns 3 when userId or name is blank, before any field is changed.
            if (StringUtils.isBlank(bean.userId) || StringUtils.isBlank(bean.name)) {
                Logger.logInfo(
                    "添加数据格式错误 -------------- $bean"
                )
                return 3
            }

            // A missing ic or the literal "null" in any case becomes an empty string.
            if (bean.ic.isNullOrEmpty() || StringUtils.equals(
                    "null",
                    bean.ic,
                    true
                )
            ) {
                bean.ic = ""
            }
            if (StringUtils.equals("null", bean.idValid, true)) {
                bean.idValid = ""
            }

            // With neither IR nor visible-light template, returns 2 unless verification mode is 3;
            // there an ic alone is accepted and only a missing one returns 3.
            if (bean.irFaceTemplate.isNullOrEmpty() && StringUtils.isBlank(bean.vlFaceTemplate)) {
                if (3 != AppConfig.verificationMode) {
                    return 2
                } else {
                    if (bean.ic.isNullOrEmpty()) {
                        return 3
                    }
                }
            }

            // 证件号转大写并去除前导 0
            if (!bean.ic.isNullOrBlank()) {
                // Example: "00ab123" becomes "AB123".
                val upperIc = bean.ic!!.uppercase(LanguageUtils.locale!!)
                val regex = Regex("^(0+)")
                bean.ic = regex.replaceFirst(upperIc, "")
            }

            // Expired records are purged before each add; PersonnelService's code is then returned
            // unchanged.
            deleteExpiredPersonnel()
            return PersonnelService.instance.addPersonnel(bean, force)
        }

        /**
         * Same checks as the bean overload, using cardNumber, validityPeriod and the two photo
         * paths in place of ic, idValid and the templates.
         */
        fun addPersonnel(personnelInfo: PersonnelInfo, force: Boolean = false): Int {


            if (StringUtils.equals("null", personnelInfo.cardNumber, true)) {
                personnelInfo.cardNumber = ""
            }
            if (StringUtils.equals("null", personnelInfo.validityPeriod, true)) {
                personnelInfo.validityPeriod = ""
            }

            // A null or blank infrared path counts as missing, so this check fires when neither
            // picture path is present.
            if (StringUtils.isBlank(personnelInfo.facePicturePath) && personnelInfo.infraredPhotoPath.isNullOrBlank()) {
                if (3 != AppConfig.verificationMode) {
                    return 2
                } else {
                    if (personnelInfo.cardNumber.isNullOrBlank()) {
                        return 3
                    }
                }
            }

            // 证件号转大写并去除前导 0
            if (!personnelInfo.cardNumber.isNullOrBlank()) {
                val upperCardNumber = personnelInfo.cardNumber!!.uppercase(LanguageUtils.locale!!)
                val regex = Regex("^(0+)")
                personnelInfo.cardNumber = regex.replaceFirst(upperCardNumber, "")
            }

            deleteExpiredPersonnel()
            return PersonnelService.instance.addPersonnel(personnelInfo, force)
        }

        /***
         * 新增访客
         */
        fun addVisitor(visitor: VisitorInfo): Int {

            if (StringUtils.equals("null", visitor.valid, true)) {
                visitor.valid = ""
            }
            // Returns 3 when userId is blank or idNumber is present but blank; a null idNumber
            // passes.
            if ((visitor.idNumber != null && StringUtils.isBlank(visitor.idNumber!!)) || StringUtils.isBlank(
                    visitor.userId)
            ) {
                return 3
            }


            val addResult = PersonnelService.instance.addVisitor(visitor)

            // A non-zero service code returns before anything is written to the visitor table.
            if (addResult != 0) {
                return addResult
            }

            // The insert result is only logged; 0 is returned whatever it is.
            val insertResult =
                AppDatabase.getInstance(App.instance()).visitorInfoDao.insert(visitor)

            Logger.logInfo("新增访客 id number ${visitor.idNumber} insertResult: $insertResult")

            return 0
        }

        /**
         * 删除所有人员数据
         * @return true 删除成功 false 删除失败
         */
        fun deleteAllPersonnelData(): Boolean {
            // Success means a 0 result from PersonnelService; only then does ClearTableCoroutine
            // run, blocking the caller until it completes.
            val deleteResult = PersonnelService.instance.deleteAllPersonnel()
            val flag = 0 == deleteResult
            if (flag) {
                // 删除 IR 头像
                runBlocking(block = ClearTableCoroutine())
            }
            return flag
        }


        /**
         *  删除多个人员的信息
         */
        fun deleteMultiPersonnel(userIds: List<String>?): WSDelMultiResult {

            // A null or empty list returns 3 before the try, so endSynData in the finally block is
            // not reached.
            if (userIds.isNullOrEmpty()) {
                return WSDelMultiResult("delMultiUserRet",
                    3,
                    App.instance().getString(R.string.dp))
            }
            // Created lazily, so it stays null when every deletion returns 0.
            var array: ArrayList<WSBaseDataResult>? = null
            try {
                userIds.forEach {
                    // Each id is deleted with force = false; a failure is recorded with its code
                    // and id and the loop continues.
                    val delResult = deletePersonnel(it)

                    if (0 != delResult) {
                        val ws = WSBaseDataResult.createFailureData("",
                            App.instance().getString(R.string.dp),
                            delResult,
                            it)
                        if (null == array) {
                            array = ArrayList()
                        }
                        array!!.add(ws)
                    }
                }
                // Overall code is 0 even when some ids failed; those are listed in the array.
                return WSDelMultiResult("delMultiUserRet",
                    0,
                    App.instance().getString(R.string.j0),
                    array)
            } catch (e: Exception) {
                return WSDelMultiResult("delMultiUserRet",
                    3,
                    App.instance().getString(R.string.dp))
            } finally {
                // Runs on both normal return and exception, scheduling the debounced end of the
                // sync session.
                endSynData()
            }

        }

        /**
         * 删除人员信息
         * @return Int  0 成功   3 失败 删除过程抛出异常  其余值为 PersonnelService 返回值
         */
        fun deletePersonnel(userId: String, force: Boolean = false): Int {

            try {
                // PersonnelService is updated first; a non-zero code returns here, leaving the
                // database row and photos in place.
                val deleteResult = PersonnelService.instance.deletePersonnel(userId, force)
                if (0 != deleteResult) {
                    return deleteResult
                }
                // 删除数据库数据
                val personnelInfo =
                    AppDatabase.getInstance(App.instance()).personnelInfoDao()
                        .getPersonnelInfoById(userId)
                // No matching row, or one with a blank userId, still counts as success.
                if (personnelInfo == null || personnelInfo.userId.isBlank()) {
                    return 0
                }

                val roomResult =
                    AppDatabase.getInstance(App.instance()).personnelInfoDao()
                        .delete(personnelInfo)
                Logger.logInfo("room 数据库删除结果 ---------$roomResult")

                /**
                 * 删除 本地目录的人员照片
                 */
                personnelInfo.deleteFacePicture()
            } catch (e: Exception) {
                Logger.logInfo("删除人员信息错误 ---------- ${Log.getStackTraceString(e)}")
                // Any exception from the service, the DAO or the photo deletion is reported as 3.
                return 3
            }
            return 0
        }

        /***
         * 删除访客
         */
        fun deleteVisitor(userId: String): Boolean {

            val result =
                AppDatabase.getInstance(App.instance()).visitorInfoDao.deleteByUserId(userId)
            // True when at least one visitor row was deleted.
            return result > 0
        }
    }


}
