/*
 * Supplies the Room migration from version 9 to 10. It runs no SQL because the schema did not
 * change.
 */
package com.dratalin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// --------------------------------------------------------------------
// v9 → v10  无结构变更
// --------------------------------------------------------------------
object Migration9To10Provider : Function0<Migration9To10Provider.Migration9To10> {
    class Migration9To10(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        /**
         * The empty body still gives Room a path from version 9; without some 9-to-10 migration
         * Room finds no route for those databases.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
        }
    }

    override fun invoke(): Migration9To10 = Migration9To10(9, 10)
}
