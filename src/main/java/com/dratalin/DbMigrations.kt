/*
 * Upgrades the Room schema of AppDatabase step by step from version 1 to 13. Each migrationXToY
 * property lazily builds a Room Migration. For versions 1 to 9, its migrate call hands the
 * database to the matching migrateXToY function, which runs raw SQL. Versions 9 to 13 come from
 * provider objects passed to lazy. migration() registers all twelve steps on the builder, and Room
 * then runs the chain from the stored version upward, so each step relies on the columns added
 * before it.
 */
package com.dratalin

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dratalin.repo.db.AppDatabase

internal class DbMigrations {

    /**
     * lazy builds the Migration only on first read, which happens when migration() passes it to
     * addMigrations. The (1, 2) pair tells Room which start and end versions this step connects.
     */
    val migration1To2 by lazy {
        object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate1To2(database)
            }
        }
    }


    val migration2To3 by lazy {
        object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate2To3(database)
            }
        }
    }

    val migration3To4 by lazy {
        object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate3To4(database)
            }
        }
    }

    val migration4To5 by lazy {
        object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate4To5(database)
            }
        }
    }

    val migration5To6 by lazy {
        object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate5To6(database)
            }
        }
    }

    val migration6To7 by lazy {
        object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate6To7(database)
            }
        }
    }

    val migration7To8 by lazy {
        object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate7To8(database)
            }
        }
    }

    val migration8To9 by lazy {
        object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrate8To9(database)
            }
        }
    }

    /**
     * The provider object itself is the lazy initializer, so it must be callable with no arguments
     * and return the Migration for this step.
     */
    val migration9To10 by lazy(Migration9To10Provider)

    val migration10To11 by lazy(Migration10To11Provider)

    val migration11To12 by lazy(Migration11To12Provider)

    val migration12To13 by lazy(Migration12To13Provider)

    fun migrate8To9(database: SupportSQLiteDatabase) {
        // ADD COLUMN without a DEFAULT leaves time_consuming NULL on existing rows. The same
        // column goes onto all three record tables.
        database.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN time_consuming INTEGER")
        database.execSQL("ALTER TABLE verification_record ADD COLUMN time_consuming INTEGER")
        database.execSQL("ALTER TABLE ir_qr_visit_record ADD COLUMN time_consuming INTEGER")
    }

    fun migrate7To8(database: SupportSQLiteDatabase) {
        // The extra statement runs only when it holds non-whitespace text. A blank result skips
        // straight to the column addition.
        val sql = Migration8Sql().migration8Sql
        if (!sql.isBlank()) database.execSQL(sql)
        // DEFAULT 1 makes rows that existed before the upgrade read as 1 rather than NULL.
        database.execSQL("ALTER TABLE personnel_info ADD COLUMN is_upload_edit_info INTEGER DEFAULT 1")
    }

    fun migrate6To7(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE personnel_info ADD COLUMN infrared_photo_path TEXT")
        database.execSQL("ALTER TABLE visitor_info ADD COLUMN user_type TEXT")
    }

    fun migrate5To6(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE personnel_info ADD COLUMN valid_cycle TEXT"
        )
        database.execSQL("ALTER TABLE personnel_info ADD COLUMN is_exist_ir_photo INTEGER")
        database.execSQL("ALTER TABLE personnel_info ADD COLUMN confidence_level REAL")
    }

    fun migrate4To5(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this step pass when the table is already present. user_id as the
        // primary key keeps one row per user.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS simple_verification_record (user_id TEXT PRIMARY KEY NOT NULL, verification_time INTEGER NOT NULL)"
        )
    }

    fun migrate3To4(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE ir_qr_visit_record ADD COLUMN verify_image TEXT")
        // Existing rows get 0 for record_type and, two lines below, for user_type. The confidence
        // and type columns start as NULL.
        db.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN record_type INTEGER DEFAULT 0")
        db.execSQL("ALTER TABLE verification_record ADD COLUMN confidence REAL")
        db.execSQL("ALTER TABLE verification_record ADD COLUMN type INTEGER")
        db.execSQL("ALTER TABLE personnel_info ADD COLUMN user_type INTEGER DEFAULT 0")
    }

    fun migrate2To3(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE visitor_verification_record ADD COLUMN id_valid_start INTEGER")
    }

    fun migrate1To2(db: SupportSQLiteDatabase) = db.run {
        // IF NOT EXISTS lets both table creations pass if the tables are already there. The id
        // column is the autoincrementing key, so every record gets a fresh id.
        execSQL("CREATE TABLE IF NOT EXISTS visitor_verification_record (id_number TEXT, id_name TEXT, id_photo TEXT, id_birthday INTEGER, id_gender TEXT, id_ethnic TEXT, id_address TEXT, identification_photo TEXT, identification_time INTEGER, confidence FLOAT, id_issue TEXT, id_valid INTEGER, id INTEGER PRIMARY KEY autoincrement)")
        execSQL("CREATE TABLE IF NOT EXISTS visitor_info (user_id TEXT PRIMARY KEY NOT NULL, id_name TEXT, id_number TEXT, id_valid TEXT)")
        // These index statements have no IF NOT EXISTS, so this step expects the indexes to be
        // absent. The unique index on id_number rejects a second row with the same non-null
        // number.
        execSQL("CREATE UNIQUE INDEX index_visitor_info_user_id ON visitor_info (user_id)")
        execSQL("CREATE UNIQUE INDEX index_visitor_info_id_number ON visitor_info (id_number)")
    }

    /**
     * addMigrations takes the steps in any order, because Room chains them by their start and end
     * versions. Reading each property here forces its lazy initializer.
     */
    internal fun migration(builder: RoomDatabase.Builder<AppDatabase>): RoomDatabase.Builder<AppDatabase> {
        return builder.addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7, migration7To8, migration8To9, migration9To10, migration10To11, migration11To12, migration12To13)
    }
}
