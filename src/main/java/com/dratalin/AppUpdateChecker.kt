package com.dratalin

/**
 * 开机检查更新：与 [PersonnelUploader] 的 updateAppCheck 是同一件事
 */
typealias AppUpdateChecker = PersonnelUploader
