/*
 * Turns loaded visitor records into string rows for export and, when photos are enabled, copies
 * each record's photos to a USB directory. Records load once, on first access to mData, and both
 * overridden steps share them. Photo names written into the rows match the names used when
 * copying.
 */
package com.dratalin

import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VisitorExportExporter(mode: Int, private val savePhotos: Boolean) : ExportDataHelper() {

    /**
     * Loading waits until mData is first read, then the result is cached for both export steps.
     */
    private val lazyData = lazy(LoadVisitorRecords(mode))
    val mData: List<VisitorRecord>? by lazyData

    override suspend fun createExportData(): List<List<String>> {
        val exportLines = mutableListOf<List<String>>()
        // Each formatter is built only if a record needs it, and then once per export.
        val ymdFormat = lazy(DateFormatYmd)
        val dateTimeFormat = lazy(DateTimeFormat)
        mData?.forEach {
            val line = mutableListOf<String>()
            line.add(it.id?.toString() ?: "")
            line.add(it.idName ?: "")
            line.add(it.idNumber ?: "")
            // Stored times are in seconds, so multiplying by 1000 gives milliseconds. A null time
            // falls back to the epoch.
            line.add(dateTimeFormat.value.format(Date((it.identificationTime ?: 0L) * 1000L)))
            line.add("${it.bodyTemperature}°C")
            line.add(it.confidence?.toString() ?: "")
            line.add(ymdFormat.value.format(Date((it.idBirthday ?: 0L) * 1000L)))
            line.add(it.idGender ?: "")
            line.add(it.idEthnic ?: "")
            line.add(it.idAddress ?: "")
            line.add(it.idIssue ?: "")
            val idStart = ymdFormat.value.format(Date((it.idValidStart ?: 0L) * 1000L)) + " - " +
                    ymdFormat.value.format(Date(1000L * (it.idValid ?: 0L)))
            line.add(idStart)
            if (savePhotos) {
                // Keeps the file's base name and adds -idCard.jpg, so /x/a.png becomes
                // a-idCard.jpg, matching the copy name below.
                line.add(it.idPhoto?.run { substringAfterLast(File.separator).substringBeforeLast(".") + "-idCard.jpg" } ?: "")
                line.add(it.identificationPhoto?.run { substringAfterLast(File.separator) } ?: "")
            }
            exportLines.add(line)
        }
        return exportLines
    }

    override suspend fun startExportPhoto(saveFacePhotoDirectory: UsbFile) {
        if (!savePhotos) return
        // Returns early when no records are loaded.
        val totalSize = mData?.size ?: return
        mData?.forEachIndexed { index, it ->
            withContext(Dispatchers.Main) { dialog.updateState(App.instance().getString(R.string.nn, "${index + 1}/${totalSize}")) }
            if (!it.idPhoto.isNullOrEmpty()) {
                copyFileToUsb(it.idPhoto!!, it.idPhoto!!.substringAfterLast(File.separator).substringBeforeLast(".") + "-idCard.jpg", saveFacePhotoDirectory)
            }
            if (!it.identificationPhoto.isNullOrEmpty()) {
                copyFileToUsb(it.identificationPhoto!!, it.identificationPhoto!!.substringAfterLast(File.separator), saveFacePhotoDirectory)
            }
        }
    }

}
