/*
 * Lists verification records in a RecyclerView, with the adapter itself serving as each row's
 * click and checked-change listener. Clicks are routed by view id to a detail dialog, a delete
 * confirmation that removes the record through the database DAO, or a picture preview. Checkbox
 * changes update each record's isSelected flag and a running selectedCount reported through
 * selectCallback. A payload of 1 rebinds only the selection controls, while a full bind fills
 * text, image and selection state.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.PreviewPictureActivity
import java.io.File

/**
 * 验证记录适配器
 */
class VerificationRecordAdapter(activity: Activity, showSelect: Boolean) :
    BaseRecordAdapter<VerificationInfo, PersonnelViewHolder>(activity, DIFF_CALLBACK, showSelect) {

    override var activity: Activity = activity

    @SuppressLint("InflateParams")
    fun showDetailDialog(info: VerificationInfo) {
        // The view is inflated without a parent and handed to showViewDialog below.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.bg, null)
        val ivFace: AppCompatImageView = contentView.findViewById(R.id.eq)
        val tvDate: AppCompatTextView = contentView.findViewById(R.id.ni)
        val tvName: AppCompatTextView = contentView.findViewById(R.id.mc)
        val tvTime: AppCompatTextView = contentView.findViewById(R.id.l6)
        val nc: AppCompatTextView = contentView.findViewById(R.id.np)
        val tvTemperature: AppCompatTextView = contentView.findViewById(R.id.w4)
        val faceImage = info.faceImage
        // A null or blank path shows the placeholder directly; otherwise the file is loaded with
        // the same drawable passed to the loader.
        if (faceImage.isNullOrBlank()) {
            ivFace.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(
                activity,
                ivFace,
                File(info.faceImage),
                R.drawable.ar
            )
        }
        tvDate.text = info.date
        tvName.text = activity.getString(R.string.`in`)
        // A null confidence shows the R.string.jo text instead.
        tvTime.text = info.confidence?.toString() ?: activity.getString(R.string.jo)
        nc.text = activity.getString(R.string.dk)
        tvTemperature.text = info.bodyTemperature?.let {
            // Readings from 35.5 to 37.5 inclusive keep the default colour, while e.g. 38.0 turns
            // the text R.color.s0; both use the R.string.rz format, and a null reading shows "--
            // --". The colour never needs resetting because the view is freshly inflated on each
            // call.
            if (it >= 35.5f && it <= 37.5f) {
                activity.getString(R.string.rz, info.bodyTemperature.toString())
            } else {
                tvTemperature.setTextColor(ColorHelper.getColor(activity, R.color.s0))
                activity.getString(R.string.rz, info.bodyTemperature.toString())
            }
        } ?: "-- --"
        val dialog = showViewDialog(contentView)
        // Tapping anywhere on the dialog content closes it.
        contentView.setOnClickListener { dialog.dismiss() }
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // The button's tag identifies the row's item; if no item matches, the call ends.
        val info = getItemByHolder(button?.tag) ?: return
        if (isChecked) {
            // The count changes only on a real transition, so a repeated callback with the same
            // state is not counted twice; a null isSelected counts as unselected.
            if (info.isSelected != true) {
                info.isSelected = true
                selectedCount++
                selectCallback?.invoke(selectedCount)
            }
        } else {
            if (info.isSelected == true) {
                info.isSelected = false
                selectedCount--
                selectCallback?.invoke(selectedCount)
            }
        }
    }

    override fun onClick(view: View?) {
        // The item is found through the tag stored under R.id.jy; ids other than the three below
        // are ignored.
        val info = getItemByHolder(view?.getTag(R.id.jy)) ?: return
        when (view?.id) {
            R.id.b_ -> showDetailDialog(info)
            // The confirmation message embeds the record id, and the lambda deletes the record
            // through verificationRecordDao.
            R.id.ef -> showDeleteDialog(activity.getString(R.string.c3, info.id.toString()), {
                val recordDao = AppDatabase.getInstance(activity).verificationRecordDao
                recordDao.delete(info)
            }, 1)
            // A missing face image is previewed with an empty path.
            R.id.ep -> PreviewPictureActivity.preview(activity, info.faceImage ?: "", view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonnelViewHolder {
        val view =
        LayoutInflater.from(parent.context).inflate(R.layout.b9, parent, false)
        return PersonnelViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: PersonnelViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // Payload 1 refreshes only the checkbox and delete controls; when selection is hidden the
        // box is passed unchecked whatever isSelected holds.
        if (payloads.getOrNull(0) == 1) {
            getItem(position)?.let {
                holder.bindCheckBoxAndIvDelete(
                    isShowSelect, if (isShowSelect) it.isSelected ?: false else false,
                    this, this
                )
            }
        } else {
            // Any other payload list goes to the base implementation.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: PersonnelViewHolder, position: Int) {
        // A position with no item binds nothing; otherwise the id, formatted date and image are
        // bound, then selection state with null treated as false.
        val info = getItem(position) ?: return
        holder.bindTextAndImage(
            info.id.toString(), holder.itemView.context.getString(
                R.string.hc, info.date
            )
            , info.faceImage, this
        )
        holder.bindCheckBoxAndIvDelete(
            isShowSelect,
            info.isSelected ?: false,
            this,
            this
        )
    }

    companion object {
        @JvmField
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VerificationInfo>() {
            override fun areItemsTheSame(
                oldItem: VerificationInfo,
                newItem: VerificationInfo
            ): Boolean {
                // Records count as the same item when ids match and are rebound when equals
                // differs, e.g. two records with id 5 but different dates are one item with
                // changed contents.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: VerificationInfo,
                newItem: VerificationInfo
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
