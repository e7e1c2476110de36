/*
 * Exports all personnel records from the app database as string rows and copies each person's face
 * photos to a USB directory. Both steps read the same lazily loaded list, so the rows and the
 * photos cover the same people.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaceDataExporter : ExportDataHelper() {
    /**
     * Loaded from the database on first access and then reused by both export steps.
     */
    val mData: List<PersonnelInfo> by lazy {
        AppDatabase.getInstance(App.instance()).personnelInfoDao().getAllData()
    }

    override suspend fun createExportData(): List<List<String>> {
        val allPersonnel = mData

        // One row per person with nine columns in a fixed order; null optional fields become empty
        // strings so every row has the same length.
        return allPersonnel.map { info ->
            mutableListOf<String>().apply {
                add(info.userId)
                add(info.userName)
                add(info.validityPeriod.orEmpty())
                add(info.idCard.orEmpty())
                add(info.phoneNumber.orEmpty())
                add(info.cardNumber.orEmpty())

                // The cycle may be stored as the literal text "null"; export it as empty then
                val cycle = info.validCycle
                if (cycle.isNullOrEmpty() || cycle == "null") {
                    add("")
                } else {
                    add(cycle)
                }

                add(info.userType?.toString().orEmpty())
                add(info.confidenceLevel?.toString().orEmpty())
            }
        }
    }

    override suspend fun startExportPhoto(saveFacePhotoDirectory: UsbFile) {
        val total = mData.size

        mData.forEachIndexed { index, info ->
            withContext(Dispatchers.Main) {
                // Runs on the main dispatcher before each copy; the third of ten people shows
                // "3/10".
                dialog.updateState(
                    App.instance().getString(R.string.nn, "${index + 1}/$total")
                )
            }

            copyFileToUsb(info.facePicturePath, "${info.userId}.jpg", saveFacePhotoDirectory)

            // The "-1" suffix keeps the infrared photo from overwriting the face photo, so user 7
            // gets 7.jpg and 7-1.jpg.
            copyFileToUsb(info.infraredPhotoPath, "${info.userId}-1.jpg", saveFacePhotoDirectory)
        }
    }
}
