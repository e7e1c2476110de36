/*
 * Lists visit records, showing each row's code id, formatted time and verification image, and acts
 * as the row's click and checkbox listener. Checkbox changes set each record's isSelected flag and
 * the inherited selectedCount, then report the count through selectCallback. Clicks are sent by
 * view id to an image preview, a delete confirmation backed by the DAO, or a detail dialog. A
 * payload of 1 rebinds only the selection controls.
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
import java.text.SimpleDateFormat

//访客记录
class VisitRecordAdapter(
    override var activity: Activity,
    showSelect: Boolean
) :
    BaseRecordAdapter<QrVisitRecord, PersonnelViewHolder>(activity, DIFF_CALLBACK, showSelect) {

    /**
     * Built on first use with the locale from LanguageUtils, and shared by row binding and the
     * detail dialog.
     */
    private val mSimpleDateFormat by lazy {
        SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", LanguageUtils.getLocale()
        )
    }

    @SuppressLint("InflateParams")
    private fun showDetailDialog(record: QrVisitRecord) {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.bh, null)
        val ivVerifyImage: AppCompatImageView = dialogView.findViewById(R.id.eq)
        val tvTime: AppCompatTextView = dialogView.findViewById(R.id.ni)
        val tvId: AppCompatTextView = dialogView.findViewById(R.id.ms)
        val tvLabel: AppCompatTextView = dialogView.findViewById(R.id.np)
        val tvTimeConsuming: AppCompatTextView = dialogView.findViewById(R.id.wl)
        val verifyImage = record.verifyImage
        // A null or blank path shows the placeholder at once; otherwise the file is loaded with
        // that same placeholder as fallback.
        if (verifyImage == null || verifyImage.isBlank()) {
            ivVerifyImage.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(
                activity, ivVerifyImage,
                File(verifyImage), R.drawable.ar
            )
        }
        // time is in seconds, so it is scaled to milliseconds before formatting: 90 becomes 90000.
        tvTime.text = mSimpleDateFormat.format(record.time * 1000)
        tvId.text = "${record.id}"
        tvLabel.text = activity.getString(R.string.r7)
        tvTimeConsuming.text = activity.getString(R.string.ox, record.timeConsuming)
        val alertDialog = showViewDialog(dialogView)
        // Tapping anywhere in the dialog's content closes it.
        dialogView.setOnClickListener { alertDialog.dismiss() }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The record is looked up from the button's tag; if none comes back, nothing changes.
        getItemByHolder(buttonView?.tag)?.also { item ->
            if (isChecked) {
                // Counting only on a real change keeps selectedCount in step with the flags: a
                // second true for an already selected record leaves the count as is.
                if (item.isSelected != true) {
                    item.isSelected = true
                    selectedCount++
                    selectCallback?.invoke(selectedCount)
                }
            } else {
                if (item.isSelected == true) {
                    item.isSelected = false
                    selectedCount--
                    selectCallback?.invoke(selectedCount)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The record is looked up from the tag stored under R.id.jy on the clicked view.
        getItemByHolder(v?.getTag(R.id.jy))?.also { item ->
            when (v?.id) {
                R.id.ep -> {
                    // A null image path is passed on as an empty string.
                    PreviewPictureActivity.preview(activity, item.verifyImage ?: "", v)
                }

                R.id.ef -> {// 删除
                    showDeleteDialog(
                        activity.getString(R.string.c3, "${item.qrCodeId}"),
                        {
                            AppDatabase.getInstance(activity).qrVisitRecordDao().delete(item)
                        },
                        1
                    )
                }

                R.id.b_ -> {//查看详情
                    showDetailDialog(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonnelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.b9, parent, false)
        return PersonnelViewHolder(itemView)
    }


    override fun onBindViewHolder(
        holder: PersonnelViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (payloads.getOrNull(0)) {
            // Only the checkbox and delete controls are rebound; the box shows checked only when
            // select mode is on and the record is selected.
            1 -> { //选中状态改变
                getItem(position)?.also {
                    holder.bindCheckBoxAndIvDelete(
                        isShowSelect,
                        isShowSelect && (it.isSelected ?: false),
                        this,
                        this
                    )
                }
            }

            else -> {
                // An empty payload list or any other payload goes to the superclass bind.
                super.onBindViewHolder(holder, position, payloads)
            }
        }

    }

    override fun onBindViewHolder(holder: PersonnelViewHolder, position: Int) {
        getItem(position)?.also { personnel ->
            holder.bindTextAndImage(
                "${personnel.qrCodeId}",
                holder.itemView.context.getString(
                    R.string.hc,
                    mSimpleDateFormat.format(personnel.time * 1000)
                ),
                personnel.verifyImage,
                this
            )
            // Unlike the payload 1 path, the checked state here is the record's flag alone, not
            // masked by isShowSelect.
            holder.bindCheckBoxAndIvDelete(
                isShowSelect, personnel.isSelected ?: false,
                this,
                this
            )
        }
    }

    companion object {
        /**
         * Rows are matched by id, so a record that changed but kept its id counts as an update,
         * not a new item.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QrVisitRecord>() {
            override fun areItemsTheSame(
                oldItem: QrVisitRecord,
                newItem: QrVisitRecord
            ): Boolean {
                //唯一表示
                return oldItem.id == newItem.id
            }

            // Relies on QrVisitRecord's equals, so a difference in any compared field makes
            // DiffUtil report that row as changed.
            override fun areContentsTheSame(
                oldItem: QrVisitRecord,
                newItem: QrVisitRecord
            ): Boolean {
                //核对内容
                return oldItem == newItem
            }
        }
    }

}
