/*
 * Exports records and photos to a USB storage device. exportFaceToUDisk shows a status dialog,
 * then launches ExportFaceContinuation on the IO dispatcher. exportReady makes a new folder on the
 * device, writes the rows from the subclass's createExportData into a spreadsheet file there, and
 * creates a photo folder that it hands to startExportPhoto before a final step on the main thread.
 * usbHelper must be assigned before an export starts, and any failure during exportReady is shown
 * as an error in the dialog.
 */
package com.dratalin

import android.content.Context
import android.content.DialogInterface
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ExportDataHelper {

    lateinit var usbHelper: UsbHelper
    /**
     * Assigned only by showDialog; handleException and exportReady use it, so showDialog must run
     * before them.
     */
    lateinit var dialog: StatusDialog

    companion object

    data class ExportInfo(
        val folder: String?,
        val xlsName: String?,
        val photoFolder: String?,
        val colName: Array<String>?,
        val dataType: String?
    )

    fun exportFaceToUDisk(context: Context, exportInfo: ExportInfo) {
        /**
         * The dialog is created before launching so that the background work finds it initialized.
         */
        showDialog(context, exportInfo.dataType)
        GlobalScope.launch(Dispatchers.IO, block = ExportFaceContinuation(this, context, exportInfo))
    }

    fun showDialog(context: Context, dataType: String?) {
        dialog = StatusDialog.Builder()
            .title(context.getString(R.string.nh, dataType))
            .content(context.getString(R.string.n6))
            .onDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(p0: DialogInterface?) {
                    // Dismissing the dialog unregisters the USB receiver, so usbHelper must
                    // already be set when the dialog closes.
                    usbHelper.unRegisterReceiver()
                }
            })
            .show(context)
    }

    suspend fun handleException(e: Exception) {
        // ExportException messages are shown to the user as they are, and a null message becomes
        // an empty string; any other exception shows a generic resource message.
        val errMsg = if (e is ExportException) {
            e.message ?: ""
        } else {
            App.instance().getString(R.string.ni)
        }
        // Callers run on the IO dispatcher, so the dialog is updated on the main thread.
        withContext(Dispatchers.Main) {
            dialog.showErrorState(errMsg)
        }
    }

    suspend fun exportReady(usbDevice: UsbStorageDevice, exportInfo: ExportInfo) {
        // Any failure, including an already existing export folder, is reported through the
        // dialog; files created before the failure are left in place.
        try {
            withContext(Dispatchers.Main) {
                dialog.updateState(App.instance().getString(R.string.nn,"..."))
            }
            val saveExportDirectory = createExportDirectory(usbDevice, exportInfo.folder)
            val saveXlsFile = saveExportDirectory.createFile(exportInfo.xlsName)
            val saveFacePhotoDirectory =
                saveExportDirectory.createDirectory(exportInfo.photoFolder)
            val exportData = createExportData()
            val excelWriter = ExcelWriter()
            excelWriter.writeObjListToExcel(
                UsbFileOutputStream(saveXlsFile),
                DeviceUtils.getSerialNumber(), exportInfo.colName ?: emptyArray(), exportData
            )
            savePhotoToUsb(saveFacePhotoDirectory, exportInfo.dataType, exportInfo.folder)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    suspend fun savePhotoToUsb(
        saveFacePhotoDirectory: UsbFile,
        dataType: String?,
        exportFolder: String?
    ) {
        startExportPhoto(saveFacePhotoDirectory)
        withContext(Dispatchers.Main, SavePhotoToUsbCoroutine(this, dataType, exportFolder))
    }

    abstract suspend fun createExportData(): List<List<String>>

    /**
     * 开始导出照片
     */
    abstract suspend fun startExportPhoto(saveFacePhotoDirectory: UsbFile)

     fun copyFileToUsb(
        sourcePath: String?, targetName: String, targetFolder: UsbFile
    ) {
        // A null or empty path, or a file that does not exist, is skipped without error.
        if (sourcePath.isNullOrEmpty()) return
        val sourceFile = File(sourcePath)
        if (sourceFile.exists()) usbHelper.saveSDFileToUsb(
            sourceFile,
            targetName,
            targetFolder,
            true,
            null
        )
    }

    @Throws(ExportException::class, IOException::class)
    fun createExportDirectory(usbDevice: UsbStorageDevice, folderName: String?): UsbFile {
        usbHelper.readDeviceRootDirectory(usbDevice)
        // currentFolder is null when the device root could not be read, and that aborts the
        // export.
        val usbRootFolder = usbHelper.currentFolder
            ?: throw ExportException(App.instance().getString(R.string.sh))

        // For folderName "Faces", this searches "/Faces"; an existing folder aborts the export
        // rather than overwriting it.
        if (usbRootFolder.search(File.separator + folderName) != null) {
            // 文件夹已存在，抛出异常
            throw ExportException(App.instance().getString(R.string.no,folderName))
        }
        // 创建文件夹
        return usbRootFolder.createDirectory(folderName)
    }
}
