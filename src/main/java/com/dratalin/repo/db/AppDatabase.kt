package com.dratalin.repo.db

import android.content.Context
import com.dratalin.DatabaseConfig
import com.dratalin.DbMigrations
import com.dratalin.FaceRecordDao
import com.dratalin.FaceTokenDao
import com.dratalin.IrAvatarDao
import com.dratalin.PersonnelDao
import com.dratalin.QrInfoDao
import com.dratalin.RecordDao
import com.dratalin.RecordDaoHelper
import com.dratalin.Room
import com.dratalin.RoomDatabase
import com.dratalin.VisitorDao
import com.dratalin.VisitorRecordDao

/**
 * Single database exposing one accessor per record table; obtain it only through getInstance so
 * every caller shares one connection.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun getVisitorRecordDao(): VisitorRecordDao
    abstract fun qrVisitRecordDao(): RecordDao
    abstract fun getVerificationRecordDao(): FaceRecordDao
    abstract fun getVisitorInfoDao(): VisitorDao
    abstract fun getSimpleRecordDao(): RecordDaoHelper
    abstract fun getFaceTokenDao(): FaceTokenDao
    abstract fun personnelInfoDao(): PersonnelDao
    abstract fun qrInfoDao(): QrInfoDao
    abstract fun irAvatarInfoDao(): IrAvatarDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context) =
            DbMigrations().migration(
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DatabaseConfig.databaseName
                )
            ).build()
    }

}
