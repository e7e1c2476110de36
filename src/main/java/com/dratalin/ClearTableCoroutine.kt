/*
 * Clears all personnel data by starting three jobs at once in the given scope. One empties the
 * personnel, visitor and IR avatar tables, one deletes the personnel avatar directory, and one
 * runs DeleteIRAvatarJob. It then awaits each result and logs all three on one line.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.File

/**
 * 删除全部人员数据
 */
class ClearTableCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val clearTable = scope.async {
            val appDatabase = AppDatabase.getInstance(App.instance())
            //删除PersonnelInfo表中的全部数据
            appDatabase.personnelInfoDao().clearTable()
            //删除VisitorInfo表中的全部数据
            appDatabase.visitorInfoDao.clearTable()
            //删除IRAvatarInfo表中的全部数据
            appDatabase.irAvatarInfoDao().clearTable()
            true
        }
        val deleteAvatar = scope.async {
            FileUtils.deleteFile(File(LogoConfig.getPersonnelAvatarDirectory()))
            true
        }
        val deleteIRAvatar = scope.async(block = DeleteIRAvatarJob())
        val sb = StringBuilder()
        // The awaits run in order, so the log is written only after all three jobs finish.
        sb.append("删除人员头像：").append(clearTable.await()).append(' ')
        sb.append(deleteAvatar.await()).append("  ")
        sb.append(deleteIRAvatar.await())
        logInfo(sb.toString())
    }
}
