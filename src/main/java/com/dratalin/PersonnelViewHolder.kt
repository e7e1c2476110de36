/*
 * Holds the views of one personnel list row and binds its name, validity text and photo. The
 * checkbox and delete button are handled by a CheckBoxAndIvDeleteHolder that is created lazily.
 */
package com.dratalin

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File

class PersonnelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivPhoto: AppCompatImageView = view.findViewById(R.id.ep)
    val tvName: AppCompatTextView = view.findViewById(R.id.nk)
    val tvValidity: AppCompatTextView = view.findViewById(R.id.ls)
    val clickArea: View = view.findViewById(R.id.b_)

    // 多选框和删除按钮
    private val mCheckBoxAndIvDeleteHolder by lazy {
        CheckBoxAndIvDeleteHolder(view)
    }

    /**
     * This holder is passed along so that the checkbox and delete controls are tied to this row.
     */
    fun bindCheckBoxAndIvDelete(boolean: Boolean, isCheck: Boolean, clickListener: View.OnClickListener, checkGroupLoadListener: CompoundButton.OnCheckedChangeListener) {
        mCheckBoxAndIvDeleteHolder.bindCheckBoxAndIvDelete(boolean, isCheck, this, clickListener, checkGroupLoadListener)
    }

    fun bindTextAndImage(text: String, validity: String, photoPath: String?, listener: View.OnClickListener) {
        // The holder is stored under R.id.jy on both the photo and the click area, so one shared
        // listener can find the row that was tapped.
        ivPhoto.setTag(R.id.jy, this)
        ivPhoto.setOnClickListener(listener)
        clickArea.setTag(R.id.jy, this)
        clickArea.setOnClickListener(listener)
        tvName.text = text
        tvValidity.text = validity
        // A null or blank path shows the R.drawable.ar placeholder. Otherwise the file is loaded
        // circle-cropped, with the same drawable as the fallback.
        if (photoPath.isNullOrBlank()) {
            ivPhoto.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(
                ivPhoto.context, ivPhoto, File(photoPath), R.drawable.ar, circleCrop = true
            )
        }
    }
}
