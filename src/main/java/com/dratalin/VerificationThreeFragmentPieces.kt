/*
 * Loads a recognition result's avatar into the fragment's ivAvatar view from the stored face
 * picture path, and gives views a show-or-collapse helper.
 */
package com.dratalin

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.dratalin.repo.db.AppDatabase
import java.io.File

// Pieces of VerificationThreeFragment (layout cp) that its code reaches by name.

/**
 * 结果中没有头像时，从数据库取该人员的人脸照片显示；没有照片时显示默认头像
 */
internal suspend fun VerificationThreeFragment.loadAvatarTask(result: RecognitionResult, showMatchAvatar: Boolean) {
    val path = AppDatabase.getInstance(requireContext()).personnelInfoDao()
        .getPersonnelInfo(result.userId)?.facePicturePath
    // This returns silently when the fragment has no view or the layout lacks ivAvatar, but only
    // after the database lookup has already run.
    val ivAvatar = view?.findViewById<AppCompatImageView>(ViewIds.ivAvatar) ?: return
    if (path.isNullOrBlank()) {
        ivAvatar.setImageResource(R.drawable.gc)
        return
    }
    ImageLoaderHolder.getInstance().loadImageByFile(this, ivAvatar, File(path), 0, null, true, false, showMatchAvatar)
}

fun View.setVisible(visible: Boolean) {
    // GONE, not INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}
