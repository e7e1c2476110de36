/*
 * Builds export rows from every QR visit record in the database and can also copy each record's
 * verify image to a USB directory. Each row holds the id, QR code id and formatted time, plus the
 * image file name when includeVerifyImage is set. Both methods read the same lazily loaded record
 * list.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class QrRecordExporter(val includeVerifyImage: Boolean) : ExportDataHelper() {
    /**
     * Loaded on first access and then reused, so the rows and the copied photos come from the same
     * records.
     */
    val mData by lazy {
        AppDatabase.getInstance(App.instance()).qrVisitRecordDao().getAllData()
    }

    override suspend fun createExportData(): MutableList<MutableList<String>> {
        val result = mutableListOf<MutableList<String>>()
        val mSimpleDateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        }
        mData?.forEach {
            val itemData = mutableListOf<String>()
            itemData.add(it.id?.toString() ?: "")
            itemData.add(it.qrCodeId.toString())
            // The stored time is read as seconds and turned into milliseconds, e.g. 1700000000
            // becomes 1700000000000.
            itemData.add(mSimpleDateFormat.format(Date(it.time * 1_000)))
            if (includeVerifyImage) {
                // "/a/b/p.jpg" yields "p.jpg"; a null path adds an empty column.
                val fileName = it.verifyImage?.substringAfterLast(File.separator) ?: ""
                itemData.add(fileName)
            }
            result.add(itemData)
        }
        return result
    }

    override suspend fun startExportPhoto(saveFacePhotoDirectory: UsbFile) {
        if (!includeVerifyImage) return
        // A null list ends the export; the size becomes the progress denominator.
        val totalCount = mData?.size ?: return
        mData?.forEachIndexed { index, data ->
            // Progress text is shown on the main thread before each photo is copied
            withContext(Dispatchers.Main) {
                dialog.updateState(
                    message = App.instance().getString(
                        R.string.nn,
                        "${index + 1}/${totalCount}"
                    )
                )
            }
            val imageUrl = data.verifyImage ?: ""
            // Records without a path are skipped but still counted in the progress.
            if (imageUrl.isNotEmpty()) {
                val fileName = imageUrl.substringAfterLast(File.separator)
                copyFileToUsb(imageUrl, fileName, saveFacePhotoDirectory)
            }
        }
    }
}
