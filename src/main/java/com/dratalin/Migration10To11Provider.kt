/*
 * Supplies the Room migration from version 10 to 11. It adds a nullable body_temperature REAL
 * column to both verification record tables, and each invoke builds a new instance.
 */
package com.dratalin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// --------------------------------------------------------------------
// v10 → v11  更新
// --------------------------------------------------------------------
object Migration10To11Provider : Function0<Migration10To11Provider.Migration10To11> {
    class Migration10To11(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Existing rows get NULL in the new column.
            db.execSQL("ALTER TABLE verification_record ADD COLUMN body_temperature REAL")
            db.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN body_temperature REAL")
        }
    }

    override fun invoke(): Migration10To11 = Migration10To11(10, 11)
}
