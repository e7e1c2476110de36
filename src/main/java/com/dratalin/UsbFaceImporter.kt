/*
 * Imports personnel from a USB drive. readUsbFile finds the RL-IN directory, and
 * importFromDirectory parses its RL-IN.xls into a map keyed by personnel id, then hands each PIC
 * file with a matching row to the USB helper to copy locally. An ImportThread consumer drains a
 * queue of ExcelData rows into the personnel manager, counting successes and failures, and removes
 * each handled id from the map. The shared saveComplete flag marks that every file has been passed
 * on; after that the thread moves the leftover map rows into the queue and finishes. Progress and
 * the result go to the StatusDialog on the UI thread.
 */
package com.dratalin

import com.dratalin.repo.bean.ExcelData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import jxl.CellType
import jxl.DateCell
import jxl.Sheet
import jxl.Workbook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * U盘人脸导入助手，从U盘导入人脸，解析excel 和 pic文件夹（人脸头像），
 */
class UsbFaceImporter(internal val activity: BaseActivity) {
    /**
     * Created by showWaitDialog, so importFaceFromUsb must run before any progress or error update
     * touches it.
     */
    internal lateinit var waitDialog: StatusDialog
    internal var importThread: ImportThread? = null
    private var totalCount = 0
    private var successCount = 0
    private var failCount = 0
    private val failedIds = StringBuilder()
    private var failedIdsSummary = ""
    /**
     * Set by importFromDirectory after the last file is handed to the USB helper and read by
     * ImportThread on its own thread, hence the atomic.
     */
    private var saveComplete = AtomicBoolean(false)//导入完成
    internal val mUsbHelper by lazy { UsbHelper() }
    internal var lastFacePath: String? = null//上一个加入队列的头像（防重复）

    /**
     * 准备导入人员信息.
     */
    private fun prepareImport() {
        //设置最小人脸距离为3
        LivenessController().faceMinDistance = 3f

        // Posted to the UI thread because the dialog is a view; the counters are read when the
        // runnable runs.
        activity.runOnUiThread {
            waitDialog.updateState(activity.getString(R.string.eq, "$successCount/$totalCount"))
        }
    }

    private fun showWaitDialog() {
        waitDialog = StatusDialog.Builder()
            .title(activity.getString(R.string.oe))
            .content(activity.getString(R.string.n6))
            .onDismissListener {
                // Closing the dialog also stops listening for USB events.
                mUsbHelper.unRegisterReceiver()//取消监听
            }.show(activity)
    }

    /**
     * 导入完成后，恢复人脸距离，释放实例
     */
    private fun restoreFaceDistance() {
        //恢复设置的最小人脸距离为配置文件的设置
        LivenessController().faceMinDistance = SettingsHolder.settings.minFaceDistance
        PersonnelService.manager.getInstance().release()
    }

    /**
     * 从目录下读取人脸文件，目录下面有Excel和PIC目录，目前只支持RL-IN格式的导入
     * excel用于解析出人脸信息，PIC里面是人脸头像文件，（头像文件要和excel的ID相同，否则无法读取人脸信息（姓名等）
     */
    private fun importFromDirectory(usbFile: UsbFile): Boolean {
        // If several entries match, the last one wins for both the sheet and the PIC folder; names
        // compare case-insensitively, so "rl-in.xls" and "pic" also match.
        var map: HashMap<String, ExcelData>? = null
        var dirFile: UsbFile? = null
        usbFile.listFiles().forEach {
            if ("RL-IN.xls".equals(it.name, ignoreCase = true)) {
                map = parseExcelFile(it)
            } else if ("PIC".equals(it.name, ignoreCase = true)) {
                dirFile = it
            }
        }
        // Both are required; the ImportException message reaches the dialog through
        // handleException.
        if (map == null) throw ImportException(activity.getString(R.string.dd))
        if (dirFile == null) throw ImportException(activity.getString(R.string.dh))
        prepareImport()
        // Counts only rows kept by parseExcelFile; a repeated id overwrites the earlier row and is
        // counted once.
        totalCount = map!!.size
        //把已经保存过的，从信息map中移出来，放到队列中
        val function: (id: String, lastId: Boolean) -> Unit = { id, lastId: Boolean ->
            map!!.remove(id)
            if (saveComplete.get() and (lastId)) {
                // Runs only after saving is complete and the caller reports an empty queue: rows
                // never imported are queued so they are still processed, and the map is cleared so
                // a second call adds nothing.
                map!!.values.forEach { data ->
                    importThread?.mExcelData?.add(data)
                }
                map?.clear()
            }
        }
        // The consumer starts before the copy loop so it can import queued rows while files are
        // still being copied.
        importThread = ImportThread(function).apply { start() }
        dirFile!!.listFiles().forEach {
            // Files whose base name matches no row are skipped inside saveAvatarFromUsb.
            saveAvatarFromUsb(map, mUsbHelper, it)
        }
        // Set only after every file has been passed on; from here the thread may drain the map and
        // finish.
        saveComplete.set(true)
        return true
    }

    /**
     * 处理异常.
     */
    internal suspend fun handleException(e: Exception) {
        // Callers run on the IO dispatcher, but the dialog must be changed on the main thread.
        withContext(Dispatchers.Main) {
            if (e is ImportException) {
                waitDialog.showErrorState(e.message ?: "")//错误状态
            } else {
                waitDialog.showErrorState(activity.getString(R.string.sh))
            }
        }
    }

    /**
     * 从U盘中导入人脸，获取U盘中的excel和pic ,所有的文件都放在RL-IN文件夹中
     */
    fun importFaceFromUsb() {
        showWaitDialog()
        // The dialog is shown on the calling thread first; the coroutine block then does the USB
        // work on the IO dispatcher.
        AppScope.launch(Dispatchers.IO, block = ImportFaceFromUsbCoroutine(this))
    }

    /**
     * 读取Usb文件
     */
    internal suspend fun readUsbFile(list: ArrayList<UsbFile>) {
        try {
            var rlFile: UsbFile? = null
            list.forEach {
                if ("RL-IN".equals(it.name, ignoreCase = true))
                    rlFile = it
            }
            // This, and any exception from importFromDirectory including parse errors, is caught
            // below and shown as an error state.
            if (rlFile == null) throw ImportException(activity.getString(R.string.ju, "RL-IN"))
            importFromDirectory(rlFile!!)
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * 从USB中保存头像到本地,
     */
    private fun saveAvatarFromUsb(
        map: HashMap<String, ExcelData>?,
        usbHelper: UsbHelper,
        usbFile: UsbFile
    ) {
        // For "1001-1.jpg" this yields "1001-1", then the next step marks it as an IR photo with
        // rowName "1001", so both photos of one person look up the same row.
        var rowName = usbFile.name//文件名，去掉扩展名
        if (rowName.contains(".")) {
            val index = rowName.lastIndexOf(".")
            rowName = rowName.substring(0, index)
        }
        var isIRPhoto = false
        if (rowName.endsWith("-1")) {
            isIRPhoto = true
            val index = rowName.lastIndexOf("-1")
            rowName = rowName.substring(0, index)
        }

        if (map != null) {
            val data = map[rowName]
            if (data != null) {
                // When space runs out the file counts as a failure but its row stays in the map.
                if (!HistoryUploader.noSpaceDeleteExpiredRecordImage()) {//磁盘剩余空间不足,则不进行保存
                    failCount++
                } else {
                    val photoPath = if (isIRPhoto) {
                        LogoConfig.instance.getPersonnelIRAvatarPath(rowName + "-1")
                    } else LogoConfig.instance.getPersonnelAvatarPath(rowName)
                    // The callback gets the row, the target path and the IR flag so it can act
                    // when the copy ends.
                    usbHelper.saveUSbFileToLocal(usbFile, photoPath, FaceDownloadCallback(data, photoPath,this,AtomicReference(isIRPhoto),rowName,usbHelper,usbFile))
                }
            }
        }
    }

    //解析excel 文件 parse
    private fun parseExcelFile(usbFile: UsbFile): HashMap<String, ExcelData> {
        //读取RL-IN.xls文件
        val wb = Workbook.getWorkbook(UsbFileInputStream(usbFile))
        val sheet = wb.getSheet(0)
        val sheetNumber = wb.numberOfSheets
        val name = sheet.name
        val columnCount = sheet.columns
        val rowCount = sheet.rows
        Logger.logInfo("表格 数量 --------- $sheetNumber")
        Logger.logInfo("表格 名称 --------- $name")
        Logger.logInfo("表格 列 --------- $columnCount")
        Logger.logInfo("表格 行 --------- $rowCount")
        // Capacity assumes the first row is the header.
        val map = HashMap<String, ExcelData>(rowCount - 1)
        var dateFormat: SimpleDateFormat? = null

        //第一行为列标题，因此跳过
        for (i in 1 until rowCount) {
            //  读取每一行
            //0 人员编号
            val personnelId = readCellText(sheet, i, 0, columnCount)
            //1 人员名称
            val personnelName = readCellText(sheet, i, 1, columnCount)
            // Rows missing an id or name are dropped before counting, so the map never holds a
            // blank key.
            if (personnelId.isBlank() || personnelName.isBlank()) {
                //id和名称不能为空
                continue
            }
            val idNumber = if (columnCount > 2) {
                val cell = sheet.getCell(2, i)
                // Date cells are formatted and other cells taken as text; either way slashes
                // become dashes, so yyyy/MM/dd yields yyyy-MM-dd. The formatter is created once
                // per sheet on first use.
                if (cell.type == CellType.DATE && cell is DateCell) {
                    //当表格为时间格式
                    if (dateFormat == null) {
                        dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                    }
                    val date = dateFormat.format(cell.date)
                    date.trim().replace("/", "-")
                } else {
                    cell.contents.trim().replace("/", "-")
                }
            } else {
                ""
            }
            val department = readCellText(sheet, i, 3, columnCount)
            val team = readCellText(sheet, i, 4, columnCount)
            val workAttendanceCard = readCellText(sheet, i, 5, columnCount)
            val staffNumber = readCellText(sheet, i, 6, columnCount)
            // Non-numeric text gives null, which is passed as -1 below; a bad spo2 value stays
            // null.
            val attendanceType = readCellText(sheet, i, 7, columnCount).toIntOrNull()
            val spo2InnHigh = readCellText(sheet, i, 8, columnCount).toFloatOrNull()

            val excelData = ExcelData(
                personnelId,
                personnelName,
                "",
                department,
                team,
                workAttendanceCard,
                idNumber,
                attendanceType ?: -1,
                "",
                spo2InnHigh,
                staffNumber
            )
            map[personnelId] = excelData
        }
        wb.close()
        return map
    }

    /**
     * Returns "" for columns the sheet lacks, so narrow sheets still parse with empty optional
     * fields.
     */
    private fun readCellText(sheet: Sheet, rowIndex: Int, cellIndex: Int, columnCount: Int): String {
        return if (cellIndex < columnCount) {
            sheet.getCell(cellIndex, rowIndex).contents.trim()
        } else {
            ""
        }
    }

    inner class ImportThread(private val onItemImported: (id: String, lastId: Boolean) -> Unit) : Thread() {
        /**
         * Thread-safe queue of rows waiting to be added to the personnel manager.
         */
        val mExcelData by lazy { LinkedBlockingQueue<ExcelData>() }
        /**
         * Ends the run loop; only onImportFinished sets it.
         */
        var finished = false//完成

        fun onImportFinished(){
            Logger.logInfo("导入完成 -------- 成功: " + successCount + " 失败：" + failCount + " 全部：" + totalCount)
            if (failedIds.isNotEmpty()) {
                //删除后两个字符
                val resultId = failedIds.substring(0, failedIds.lastIndexOf(","))
                failedIdsSummary = "[$resultId]"
            }
            activity.runOnUiThread {
                waitDialog.showSuccessState(
                    activity.getString(
                        R.string.ep,
                        totalCount,
                        successCount,
                        failCount.toString() + failedIdsSummary
                    )
                )
            }
            // Runs on this worker thread after the result is posted.
            restoreFaceDistance()//恢复人脸距离数据
            finished = true//运行完成
        }

        override fun run() {
            while (!finished) {
                if (isInterrupted) return
                // Spins while at most one row is queued and saving continues; once saveComplete is
                // set it polls on every pass.
                if (mExcelData.size <= 1 && !saveComplete.get()) continue//队列暂无完成的下载人脸，继续循环
                val excelData = mExcelData.poll()

                if (excelData == null) {
                    if (saveComplete.get()) {
                        // Queue is empty after saving finished: move the remaining rows into the queue.
                        onItemImported("", true)
                        // Passing "" removes nothing, since blank ids never enter the map; the
                        // call only moves the remaining rows into the queue. If that leaves it
                        // empty, the import ends here.
                        if (mExcelData.isEmpty()) onImportFinished()
                    }
                    continue
                }
                // Visitors and personnel go through different add calls; each returns 0 on
                // success.
                val isSuccess = if (excelData.isIDCardVisitor()) {//人员访客规则 实现
                    val visitorInfo = VisitorInfo.create(excelData)
                    PersonnelDataHelper.personnelManager.addVisitor(visitorInfo) == 0
                } else {
                    val personnelInfo = PersonnelInfo.create(excelData)
                    //返回0表示成功
                    PersonnelDataHelper.personnelManager.addPersonnel(personnelInfo) == 0
                }
                // Removes the row from the map so the final drain will not queue it again; passing
                // true lets the lambda drain the map once saving is complete.
                onItemImported(excelData.userId, mExcelData.isEmpty())
                if (isSuccess) {
                    successCount++
                } else {
                    //添加人员失败，
                    failCount++
                    failedIds.append("${excelData.userId}, ")
                }
                Logger.logInfo("正在导入 $failCount/$successCount/$totalCount")
                activity.runOnUiThread {
                    waitDialog.updateState(activity.getString(R.string.eq, "$successCount/$totalCount"))
                }
                // Checked after the lambda above, which may have refilled the queue, so the import
                // ends only when no rows remain.
                if (mExcelData.isEmpty() && saveComplete.get()) {
                    onImportFinished()
                }

            }
        }

    }

    companion object
}
