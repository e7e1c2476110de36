/*
 * Lists visitor records in a RecyclerView on top of BaseRecordAdapter, diffing items by id and
 * then by whole-value equality. Row click and check listeners point back to this adapter, which
 * finds the record through the view tag. Image clicks open a preview, the delete button goes
 * through a delete dialog that removes the record from the database, and the R.id.b_ view opens a
 * detail dialog. Checkbox changes keep selectedCount in step with each record's isSelected flag
 * and report the new count through selectCallback.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.PreviewPictureActivity
import java.io.File
import java.text.SimpleDateFormat

class VisitorRecordAdapter(
    activity: Activity,
    isShowSelect: Boolean,
) : BaseRecordAdapter<VisitorRecord, RecordViewHolder>(
    activity,
    diffCallback,
    isShowSelect
) {
    companion object {
        /**
         * Items match by id. Contents use ==, so any difference seen by VisitorRecord's equals
         * triggers a rebind.
         */
        val diffCallback = object : DiffUtil.ItemCallback<VisitorRecord>() {
            override fun areItemsTheSame(
                oldItem: VisitorRecord,
                newItem: VisitorRecord
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: VisitorRecord,
                newItem: VisitorRecord
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Used as the lazy initializer for the format, built on first use with LocaleHolder2's locale.
     */
    private object DateFormatFactory: () -> SimpleDateFormat{
        override fun invoke(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleHolder2.locale)
        }
    }

    override var activity: Activity = activity
    /**
     * Shared by bindItem and both onBindViewHolder overloads. SimpleDateFormat is not thread-safe.
     */
    private val mSimpleDateFormat: SimpleDateFormat by lazy(DateFormatFactory)

    @SuppressLint("InflateParams")
    fun bindItem(record: VisitorRecord) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.bj, null)
        val ivIdPhoto = dialogView.findViewById<AppCompatImageView>(R.id.eq)
        val ivCapture = dialogView.findViewById<AppCompatImageView>(R.id.er)
        val tvCaptureTime: TextView = dialogView.findViewById<AppCompatTextView>(R.id.ni)
        val tvIdName: TextView = dialogView.findViewById<AppCompatTextView>(R.id.mc)
        val tvIdNumber: TextView = dialogView.findViewById<AppCompatTextView>(R.id.lu)
        val tvConfidence: TextView = dialogView.findViewById<AppCompatTextView>(R.id.l6)
        val tvPassType: TextView = dialogView.findViewById<AppCompatTextView>(R.id.np)
        val tvTimeConsuming: TextView = dialogView.findViewById<AppCompatTextView>(R.id.wl)
        val tvTemperature: TextView = dialogView.findViewById<AppCompatTextView>(R.id.w4)
        if (record.idPhoto.isNullOrBlank()) {
            ivIdPhoto.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderManager.getInstance().loadImageByFile(activity, ivIdPhoto, File(record.idPhoto), R.drawable.ar)
        }
        if (record.identificationPhoto.isNullOrBlank()) {
            ivCapture.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderManager.getInstance().loadImageByFile(activity, ivCapture, File(record.identificationPhoto), R.drawable.ar)
        }
        // identificationTime is in seconds and is scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000. A null time becomes 0.
        tvCaptureTime.text = mSimpleDateFormat.format((record.identificationTime?:0L) * 1000)
        tvIdName.text = record.idName
        tvIdNumber.text = record.idNumber
        // A null confidence shows a string resource instead of a number.
        val confidence = if (record.confidence != null) {
            record.confidence.toString()
        } else {
            activity.getString(R.string.jo)
        }
        tvConfidence.text = confidence
        tvPassType.text = activity.getString(R.string.eg)
        //耗时
        tvTimeConsuming.text = activity.getString(R.string.ox, record.timeConsuming)
        //体温
        val temperature = record.bodyTemperature
        // A null temperature shows dashes, and any other value is formatted through R.string.rz.
        var temperatureStr = if (temperature == null) "-- --"
        else activity.getString(R.string.rz, temperature.toString())

        if(temperature != null) {
            // Values outside 35.5 to 37.5 inclusive, e.g. 38.2, get the R.color.s0 text color,
            // while 36.8 keeps the default.
            if (!(temperature >= 35.5f && temperature <= 37.5f)) {
                tvTemperature.setTextColor(ColorHelper.getColor(activity, R.color.s0))
                temperatureStr = activity.getString(R.string.rz, temperature.toString())
            }
        }
        tvTemperature.text = temperatureStr
        // Tapping the dialog content dismisses it.
        val dialog = showViewDialog(dialogView)
        dialogView.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The tag names the row. The isSelected guards turn a repeated event with the same state into
     * a no-op, so selectedCount only moves on a real flip. A null isSelected counts as unselected.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val record = getItemByHolder(buttonView?.tag)
        if (record != null) {
            if (isChecked) {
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
        val id = v?.id
        // If the tag under R.id.jy matches no record, the click is ignored. Null photo paths go to
        // the preview as empty strings.
        val record = getItemByHolder(v?.getTag(R.id.jy))
        record?.let {
            when (id) {
                R.id.eq -> {
                    PreviewPictureActivity.preview(activity, record.idPhoto?:"", v)
                }
                R.id.er -> {
                    PreviewPictureActivity.preview(activity, record.identificationPhoto?:"", v)
                }
                R.id.ef -> {
                    // The lambda deletes the record from the visitor table. The list itself is not
                    // changed here.
                    showDeleteDialog(
                        activity.getString(R.string.c3, record.idName?:""),
                        {
                            AppDatabase.getInstance(activity).visitorRecordDao.delete(record)
                        }, 1
                    )
                }
                R.id.b_ -> {
                    bindItem(record)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        return RecordViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.b_,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecordViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A first payload of 1 is a partial update that only rebinds the checkbox and delete
        // button, leaving text and images as they are. Any other payload goes to the base class.
        // With selection mode off, the checkbox is shown unchecked whatever isSelected holds.
        val payload = payloads.getOrNull(0)
        if (payload == 1) {
            val item = getItem(position)
            item?.let {
                var isSelected = item.isSelected ?: false
                isSelected = if (isShowSelect) isSelected else false
                holder.bindCheckBoxAndIvDelete(
                    isShowSelect,
                    isSelected,
                    this,
                    this
                )
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        // Full bind. The description joins the capture time, scaled from seconds to milliseconds,
        // with the ID number through R.string.n1.
        getItem(position)?.let {
            val desc = holder.itemView.context.getString(
                R.string.n1,
                mSimpleDateFormat.format(
                    (it.identificationTime?:0L) * 1000
                ),
                it.idNumber
        )
            holder.bindTextAndImage(it.idName, desc, it.idPhoto, it.identificationPhoto, this)
            holder.bindCheckBoxAndIvDelete(
                isShowSelect,
                it.isSelected ?: false,
                this,
                this
            )
        }

    }
}
