/*
 * Declares the Room database that hands out the app's DAOs and keeps one shared instance per
 * process. getInstance builds it lazily with double-checked locking. The build passes Room's
 * builder through DbMigrations().migration before calling build(). Callers can reach several DAOs
 * either through the abstract functions or through the matching properties, which both return the
 * same DAOs.
 */
package com.dratalin.repo.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dratalin.DatabaseConfig
import com.dratalin.DbMigrations
import com.dratalin.FaceRecordDao
import com.dratalin.FaceTokenDao
import com.dratalin.IrAvatarDao
import com.dratalin.PersonnelDao
import com.dratalin.QrInfoDao
import com.dratalin.RecordDao
import com.dratalin.RecordDaoHelper
import com.dratalin.VisitorDao
import com.dratalin.VisitorRecordDao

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

    // Callers read these DAOs as properties too; the getters keep other JVM names than the
    // functions above, which AppDatabase_Impl overrides.
    val visitorRecordDao: VisitorRecordDao
        @JvmName("visitorRecordDao") get() = getVisitorRecordDao()
    val verificationRecordDao: FaceRecordDao
        @JvmName("verificationRecordDao") get() = getVerificationRecordDao()
    val visitorInfoDao: VisitorDao
        @JvmName("visitorInfoDao") get() = getVisitorInfoDao()
    val simpleRecordDao: RecordDaoHelper
        @JvmName("simpleRecordDao") get() = getSimpleRecordDao()
    val faceTokenDao: FaceTokenDao
        @JvmName("faceTokenDao") get() = getFaceTokenDao()

    companion object {
        // Volatile makes an instance assigned inside the lock visible to threads that read it on
        // the unlocked fast path.
        @Volatile
        private var INSTANCE: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        // applicationContext is used so the process-wide singleton does not keep a short-lived
        // Activity or Service context alive.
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
