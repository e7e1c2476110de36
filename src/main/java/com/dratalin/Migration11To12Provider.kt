/*
 * Supplies the Room migration from version 11 to 12. It adds bt_reflectivity and room_temperature
 * to both verification record tables, using the same two statements for each table.
 */
package com.dratalin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// --------------------------------------------------------------------
// v11 → v12  更新
// --------------------------------------------------------------------
object Migration11To12Provider : Function0<Migration11To12Provider.Migration11To12> {
    class Migration11To12(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite type names are case-insensitive, so Integer gives this column INTEGER
            // affinity, and existing rows read NULL.
            db.execSQL("ALTER TABLE verification_record ADD COLUMN bt_reflectivity Integer")
            db.execSQL("ALTER TABLE verification_record ADD COLUMN room_temperature REAL")
            db.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN bt_reflectivity Integer")
            db.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN room_temperature REAL")
        }
    }

    /**
     * The versions are fixed at 11 and 12 here, and a new instance is built on every call.
     */
    override fun invoke(): Migration11To12 = Migration11To12(11, 12)
}
