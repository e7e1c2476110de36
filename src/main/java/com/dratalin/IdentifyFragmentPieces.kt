/*
 * Gives IdentifyFragment factories for its two date formats and its top hint popup, and each call
 * returns a new object. It also gives a suspend routine that shows a person's stored face photo on
 * the preview. The routine needs the fragment to be attached, because requireContext throws
 * otherwise. It stops without effect when the person, the path or the preview view is missing.
 */
package com.dratalin

import androidx.appcompat.widget.AppCompatImageView
import com.dratalin.dialog.TopHintPopupWindow
import com.dratalin.repo.db.AppDatabase
import java.io.File
import java.text.SimpleDateFormat

// Pieces of IdentifyFragment (layout at) that its code reaches by name.

/** 时钟格式，与其他识别界面相同 */
internal val timeFormatInitializer: () -> SimpleDateFormat = {
    SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", LocaleHolder2.getLocale())
}

/** 证件日期格式，例如 1990.05.17 */
internal val birthdaySimpleInitializer: () -> SimpleDateFormat = {
    SimpleDateFormat("yyyy.MM.dd", LocaleHolder2.getLocale())
}

internal val topHintPopupInitializer: () -> TopHintPopupWindow = { TopHintPopupWindow() }

/**
 * 结果中没有头像时，从数据库取该人员的人脸照片显示在预览上
 */
internal suspend fun identifyCoroutine(result: RecognitionResult, fragment: IdentifyFragment) {
    val path = AppDatabase.getInstance(fragment.requireContext()).personnelInfoDao()
        .getPersonnelInfo(result.userId)?.facePicturePath ?: return
    // A stored path that is empty or only whitespace counts as no photo.
    if (path.isBlank()) return
    val ivPreview = fragment.view?.findViewById<AppCompatImageView>(ViewIds.ivPreview) ?: return
    ivPreview.setPadding(0, 0, 0, 0)
    ImageLoaderHolder.getInstance().loadImageByFile(fragment, ivPreview, File(path), 0, null, true)
}
