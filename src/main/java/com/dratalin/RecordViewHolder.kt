/*
 * Holds the views of one record row in a RecyclerView list and fills them at bind time. The views
 * are looked up once in init. bindTextAndImage sets the texts, the two round images and click
 * handling, while bindCheckBoxAndIvDelete passes the checkbox and delete state to a helper that is
 * built lazily. Each clickable view carries this holder as a tag, so one shared listener can tell
 * which row was tapped.
 */
package com.dratalin

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File

class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // 第一张图
    val ivFirstImage: AppCompatImageView
    val ivSecondImage: AppCompatImageView
    // 标题
    val tvTitle: AppCompatTextView
    // 副标题
    val tvSubtitle: AppCompatTextView
    // 容器
    val containerView: View

    // CheckBox 和 删除按钮绑定器
    private val mCheckBoxAndIvDeleteHolder by lazy {
        CheckBoxAndIvDeleteHolder(itemView)
    }

    /**
     * Views are found once per holder, not on each bind, so a recycled row reuses the same
     * references.
     */
    init {
        ivFirstImage = itemView.findViewById(R.id.eq)
        ivSecondImage = itemView.findViewById(R.id.er)
        tvTitle = itemView.findViewById(R.id.nk)
        tvSubtitle = itemView.findViewById(R.id.ls)
        containerView = itemView.findViewById(R.id.b_)
    }

    fun bindCheckBoxAndIvDelete(
        isChecked: Boolean, isDeleteVisible: Boolean,
        deleteClickListener: View.OnClickListener,
        checkedChangeListener: CompoundButton.OnCheckedChangeListener) {
        mCheckBoxAndIvDeleteHolder.bindCheckBoxAndIvDelete(
            isChecked, isDeleteVisible, this,
            deleteClickListener, checkedChangeListener
        )
    }

    fun bindTextAndImage(
        title: String?, subtitle: String?,
        avatarFilePath: String?, avatarFilePathIr: String?,
        clickListener: View.OnClickListener) {
        // 点击事件
        ivFirstImage.setTag(R.id.jy, this)
        ivFirstImage.setOnClickListener(clickListener)
        ivSecondImage.setTag(R.id.jy, this)
        ivSecondImage.setOnClickListener(clickListener)
        containerView.setTag(R.id.jy, this)
        containerView.setOnClickListener(clickListener)

        // 标题和副标题
        tvTitle.text = title
        tvSubtitle.text = subtitle

        // 图标
        if (avatarFilePath == null || avatarFilePath.isBlank()) {
            ivFirstImage.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageNoCacheRound(ivFirstImage.context, ivFirstImage, File(avatarFilePath), R.drawable.ar)
        }
        // 图标
        if (avatarFilePathIr == null || avatarFilePathIr.isBlank()) {
            ivSecondImage.setImageResource(R.drawable.ar)
        } else {
            // The first image's context is used; both images sit in the same item view.
            ImageLoaderHolder.getInstance().loadImageNoCacheRound(ivFirstImage.context, ivSecondImage, File(avatarFilePathIr), R.drawable.ar)
        }
    }

}
