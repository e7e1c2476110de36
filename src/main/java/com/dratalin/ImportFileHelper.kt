/*
 * Copies a named file from a USB device to local storage while a status dialog shows progress,
 * then accepts it only if it decodes as an image of at most 200x40 pixels. importFileFromUsb opens
 * the dialog, clears fileValid and launches ImportFileCoroutine with this helper on the IO
 * dispatcher. readUsbFile picks the target from the given UsbFile list and hands it to
 * saveUsbFile. Any failure ends as an error state in the dialog, and dismissing the dialog
 * unregisters the USB receiver and passes fileValid to the callback.
 */
package com.dratalin

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportFileHelper(internal var activity: Activity, internal var mImportCallback: (result: Boolean) -> Unit) {
    val mUsbHelper by lazy { UsbHelper(App.instance()) }

    /**
     * Becomes true only after the saved file passes the image-size check.
     */
    var fileValid = false

    internal lateinit var mWaitStateDialog: StatusDialog

    /**
     * Must run before readUsbFile or saveUsbFile, because both use the lateinit mWaitStateDialog.
     */
    fun showWaitStateDialog(title: String) {
        mWaitStateDialog = StatusDialog.Builder()
            .title(title)
            .content(activity.getString(R.string.n6))
            .onDismissListener(DialogInterface.OnDismissListener { mUsbHelper.unRegisterReceiver();mImportCallback(fileValid) })
            .show(activity)
    }

    //使用usb导入文件
    fun importFileFromUsb(title: String, targetFileName: String, savePath: String) {
        showWaitStateDialog(title)
        // Reset so a new import cannot report an earlier success.
        fileValid = false
        GlobalScope.launch(Dispatchers.IO, block = ImportFileCoroutine(this, targetFileName, savePath))
    }

    suspend fun handleException(e: Exception) {
        // The dialog is UI, so the error is shown on the main thread.
        withContext(Dispatchers.Main) {
            if (e is UsbImportException) {
                mWaitStateDialog.showErrorState(e.message ?: "")
            } else {
                mWaitStateDialog.showErrorState(activity.getString(R.string.sh))
            }
        }
    }

    suspend fun readUsbFile(usbFiles: ArrayList<UsbFile>, targetFileName: String, savePath: String) {
        try {
            var tb: UsbFile? = null
            // The match ignores case, and the loop does not break, so the last match wins when
            // names repeat.
            for (tbTemp in usbFiles) {
                if (targetFileName.equals(tbTemp.name, true)) {
                    tb = tbTemp
                }
            }
            if (tb == null) {
                throw UsbImportException(activity.getString(R.string.ju, targetFileName))
            }
            saveUsbFile(tb, savePath)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    @Throws(UsbImportException::class)
    fun saveUsbFile(file: UsbFile, savePath: String): Boolean {
        // Integer division means 512,999 bytes gives 500 and passes, while 513,024 bytes gives 501
        // and is rejected.
        val sizeKb = file.length / 1024
        logInfo("\u6587\u4ef6\u5927\u5199: " + sizeKb + " kb")
        if (sizeKb > 500) {
            throw UsbImportException(activity.getString(R.string.ol))
        }
        val decimalFormat = DecimalFormat("#.##")
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        val excelFile = File(savePath)
        // Removing an old copy keeps a stale file from being decoded if the copy does not
        // complete.
        if (excelFile.exists()) {
            excelFile.delete()
        }
        mUsbHelper.saveUSbFileToLocal(file, savePath, object : UsbHelper.DownloadProgressListener {
            override fun downloadProgress(progress: Int): Boolean {
                activity.runOnUiThread {
                    val per = decimalFormat.format(progress).toDouble()
                    // Below 100, only the progress text changes. At 100, the saved file is decoded
                    // and checked.
                    if (per < 100.0) {
                        mWaitStateDialog.updateState(activity.getString(R.string.np, per.toString()))
                        return@runOnUiThread
                    }
                    // 打开文件进行解析
                    val bitmap = BitmapFactory.decodeFile(savePath)
                    if (bitmap != null && bitmap.width <= 200 && bitmap.height <= 40) {
                        fileValid = true
                        mWaitStateDialog.showSuccessState(activity.getString(R.string.of))
                        return@runOnUiThread
                    }
                    mWaitStateDialog.showErrorState(activity.getString(R.string.om))
                    FileUtils.deleteFile(excelFile)
                    logInfo("bitmap ${bitmap?.width}  ${bitmap?.height}")
                }
                return true
            }
        })
        return true
    }
}
