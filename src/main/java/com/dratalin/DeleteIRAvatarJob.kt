/*
 * Suspending job that deletes the IR avatar directory and always returns true, ignoring the
 * deletion result.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * 删除 IR 头像目录
 */
class DeleteIRAvatarJob : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        FileUtils.deleteFile(File(LogoConfig.personnelIRAvatarDirector))
        return true
    }
}
