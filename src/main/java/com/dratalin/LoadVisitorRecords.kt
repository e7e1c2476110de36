/*
 * Each call queries the shared database's visitor record DAO for export rows matching mode.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase

class LoadVisitorRecords(private val mode: Int) : () -> List<VisitorRecord> {
    override fun invoke(): List<VisitorRecord> =
        AppDatabase.getInstance(App.instance()).visitorRecordDao.getExportData(mode)
}
