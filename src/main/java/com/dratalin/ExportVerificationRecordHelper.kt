/*
 * Builds export rows from verification records and can copy their face photos to a USB directory.
 * The records load lazily, once, on first use, so rows and photos come from the same query; the
 * stranger or success choice is fixed at construction. Rows are built first; photos are copied
 * afterwards, with progress shown on the main thread.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportVerificationRecordHelper(

    private val exportStrangers: Boolean,

    private val includeFacePhotos: Boolean

) : ExportDataHelper() {


    private val mData by lazy {

        AppDatabase.getInstance(App.instance()).verificationRecordDao.run {

            if (exportStrangers) getExportedStrangerRecords()

            else getExportedSuccessRecords()

        }

    }

    override suspend fun createExportData(): List<List<String>> {

        return mData?.map {

            listOf(

                it.userId ?: "",

                it.userName?.takeIf { name -> name.isNotEmpty() } ?: App.instance().getString(R.string.`in`),

                it.date ?: "",

                "${it.bodyTemperature}°C",

                it.confidence?.toString() ?: ""

            ).run {

                if (includeFacePhotos) {

                    // Only the file name is kept, which matches the name startExportPhoto copies
                    // the photo under.
                    plus(it.faceImage?.substringAfterLast(File.separator) ?: "")

                } else this

            }

        } ?: emptyList()

    }

    override suspend fun startExportPhoto(saveFacePhotoDirectory: UsbFile) {

        if (!includeFacePhotos) return

        val totalCount = mData?.size ?: return

        mData?.forEachIndexed { index, info ->

            withContext(Dispatchers.Main) {

                // Progress is 1-based: the third of ten records shows 3/10.
                dialog.updateState(App.instance().getString(R.string.nn, "${index + 1}/$totalCount"))

            }

            info.faceImage?.takeIf { it.isNotEmpty() }?.let {

                copyFileToUsb(it, it.substringAfterLast(File.separator), saveFacePhotoDirectory)

            }

        }

    }

}
