/*
 * Copies a toggle's checked state straight into the shared SettingsHolder flag for big-picture
 * enroll preview; the object holds no state itself.
 */
package com.dratalin.settings.activity

import android.widget.CompoundButton
import com.dratalin.SettingsHolder

/**
 * 是否开启大图预览
 */
internal object PreviewToggleListener: CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SettingsHolder.isEnrollPreviewBigPicture = isChecked
    }

}
