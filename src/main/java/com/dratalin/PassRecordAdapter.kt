/*
 * Shows pass records in a RecyclerView list and reacts to taps on each row. Each row's check box
 * changes the selection count, and the count is reported through selectCallback. Row clicks open
 * an image preview, ask to delete the record, or open a detail dialog filled from the same record.
 * The record behind a view is found from the tag stored on that view. A partial refresh with
 * payload 1 updates only the selection controls, and the diff callback matches rows by record id.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.dratalin.repo.bean.PassRecord
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.PreviewPictureActivity
import java.io.File

/**
 * The activity is used for inflating, string lookups, image loading and previews, and
 * DIFF_CALLBACK is passed to the base adapter.
 */
class PassRecordAdapter(
    override var activity: Activity,
    isShowDelete: Boolean
) : BaseRecordAdapter<PassRecord, RecordViewHolder>(
    activity, DIFF_CALLBACK, isShowDelete
) {

    /**
     * Closes the given dialog on any click, so tapping the detail view dismisses it.
     */
    class DismissClickListener(private val dialog: androidx.appcompat.app.AlertDialog): View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * The record comes from the check box tag, and a null or unknown tag does nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val record = getItemByHolder(buttonView?.tag)
        if (record != null) {
            if (isChecked) {
                // The count only moves when the stored flag really flips, so if the same state is
                // reported twice it is not counted twice. For example, with a count of 2, checking
                // an unselected record gives 3, and checking it again leaves 3.
                if (record.isSelected != true) {
                    record.isSelected = true
                    selectedCount++
                    selectCallback?.invoke(selectedCount)
                }
            } else {
                if (record.isSelected == true) {
                    record.isSelected = false
                    selectedCount--
                    selectCallback?.invoke(selectedCount)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The record is read from the tag stored under the R.id.jy key, and the click is ignored
        // when none is found.
        val record = getItemByHolder(v?.getTag(R.id.jy))
        if (record != null) {
            when (v?.id) {
                // A null path is passed to the preview as an empty string.
                R.id.eq -> PreviewPictureActivity.preview(activity, record.facePicturePath ?: "", v)
                R.id.er -> PreviewPictureActivity.preview(activity, record.faceImage ?: "", v)
                // The message is formatted with the user name, or an empty string when it is null.
                // The deletion builds a VerificationInfo that carries only the record id.
                R.id.ef -> showDeleteDialog(activity.getString(
                    R.string.c3, record.userName.orEmpty()), {
                        AppDatabase.getInstance(activity).verificationRecordDao.delete(
                            VerificationInfo(id = record.id)
                        )
                    }, 1)
                R.id.b_ -> showRecordDialog(record)
                else -> {}
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showRecordDialog(record: PassRecord) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.bj, null)
        val sdvFace = contentView.findViewById<AppCompatImageView>(R.id.eq)
        val imageSnapshot = contentView.findViewById<AppCompatImageView>(R.id.er)
        val tvRecognitionDate = contentView.findViewById<AppCompatTextView>(R.id.ni)
        val tvRecognitionName = contentView.findViewById<AppCompatTextView>(R.id.mc)
        val tvRecognitionIdCard = contentView.findViewById<AppCompatTextView>(R.id.lu)
        val tvRecognitionScore = contentView.findViewById<AppCompatTextView>(R.id.l6)
        val tvRecognitionResult = contentView.findViewById<AppCompatTextView>(R.id.np)
        val tvRecognitionTimeConsuming = contentView.findViewById<AppCompatTextView>(R.id.wl)
        val tvRecognitionTemperature = contentView.findViewById<AppCompatTextView>(R.id.w4)

        // A null or blank path shows the R.drawable.ar placeholder, and the same drawable is also
        // given to the loader as its fallback.
        if (record.facePicturePath.isNullOrBlank()) {
            sdvFace.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(
                activity,
                sdvFace,
                File(record.facePicturePath), R.drawable.ar)
        }

        if (record.faceImage.isNullOrBlank()) {
            imageSnapshot.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(
                activity,
                imageSnapshot,
                File(record.faceImage), R.drawable.ar)
        }

        tvRecognitionDate.text = record.date
        tvRecognitionName.text = record.userName
        // A missing id card shows dashes, and a missing confidence falls back to a string
        // resource.
        tvRecognitionIdCard.text = record.idCard ?: "-- --"
        tvRecognitionScore.text = record.confidence?.toString() ?: activity.getString(R.string.jo)
        tvRecognitionResult.text = activity.getString(R.string.dl)
        tvRecognitionTimeConsuming.text = activity.getString(R.string.ox, record.timeConsuming)

        // Dashes stay when there is no temperature. The range is inclusive, so 35.5 and 37.5 keep
        // the default color, while 38.0 gets the R.color.s0 color. Both cases format the number
        // the same way.
        var temperatureText = "-- --"
        val bodyTemperature = record.bodyTemperature
        if (bodyTemperature != null) {
            if (bodyTemperature in 35.5f..37.5f) {
                temperatureText = activity.getString(R.string.rz, record.bodyTemperature.toString())
            } else {
                // temperatures outside the normal range are highlighted
                tvRecognitionTemperature.setTextColor(ContextCompat.getColor(activity, R.color.s0))
                temperatureText = activity.getString(R.string.rz, record.bodyTemperature.toString())
            }
        }
        tvRecognitionTemperature.text = temperatureText

        // The dialog must exist before the listener, because the listener holds it.
        val recDialog = showViewDialog(contentView)

        contentView.setOnClickListener(DismissClickListener(recDialog))

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecordViewHolder {
        // Inflating with the parent but not attaching lets the row use the parent's layout params.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.b_, viewGroup, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int, payloads: MutableList<Any>) {
        // payload 1 only refreshes the selection state
        if (payloads.getOrNull(0) == 1) {
            val record = getItem(position)
            if (record != null) holder.bindCheckBoxAndIvDelete(isShowSelect, isShowSelect && (record.isSelected ?: false), this, this)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        // A blank user name falls back to a string resource. The second line holds the date and
        // the id card when one is present, otherwise only the date.
        val record = getItem(position)
        if (record != null) {
            holder.bindTextAndImage(
                if (!record.userName.isNullOrBlank()) record.userName
                else holder.itemView.context.getString(R.string.n4),
                if (!record.idCard.isNullOrBlank()) holder.itemView.context.getString(R.string.n1, record.date, record.idCard)
                else holder.itemView.context.getString(R.string.hc, record.date),
                record.facePicturePath,
                record.faceImage,
                this
            )
            // This adapter serves as both the check listener and the click listener.
            holder.bindCheckBoxAndIvDelete(isShowSelect, record.isSelected ?: false, this, this)
        }
    }

    companion object {
        /**
         * Rows are matched by id and compared with equals. A record with the same id but changed
         * fields is rebound in place rather than removed and inserted again.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PassRecord>() {
            override fun areContentsTheSame(
                oldItem: PassRecord,
                newItem: PassRecord
            ): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: PassRecord,
                newItem: PassRecord
            ): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

}
