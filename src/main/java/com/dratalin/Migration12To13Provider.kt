/*
 * Supplies the Room migration from version 12 to 13. It adds a nullable effect_time TEXT column to
 * personnel_info and visitor_info.
 */
package com.dratalin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// --------------------------------------------------------------------
// v12 → v13  更新
// --------------------------------------------------------------------
object Migration12To13Provider : Function0<Migration12To13Provider.Migration12To13> {
    class Migration12To13(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Rows that already exist get NULL for effect_time.
            db.execSQL("ALTER TABLE personnel_info ADD COLUMN effect_time TEXT")
            db.execSQL("ALTER TABLE visitor_info ADD COLUMN effect_time TEXT")
        }
    }

    override fun invoke(): Migration12To13 = Migration12To13(12, 13)
}
