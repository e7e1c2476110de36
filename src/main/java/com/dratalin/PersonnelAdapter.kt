/*
 * RecyclerView adapter for personnel records that binds each row's name, an ID or validity line,
 * the face picture and the select checkbox. The row also has a delete control. DiffUtil matches
 * rows by userId. A payload of 1 rebinds only the checkbox and delete controls. Clicks are routed
 * by view id to the detail screen, a picture preview or a delete dialog. Checkbox changes keep
 * each item's isSelected flag and the inherited selectedCount in step, and report the new count
 * through selectCallback.
 */
package com.dratalin

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import com.dratalin.settings.activity.ActivityPersonnelDetail
import com.dratalin.settings.activity.PreviewPictureActivity

class PersonnelAdapter(activity: Activity, enableSelect: Boolean) :
    BaseRecordAdapter<PersonnelInfo, PersonnelViewHolder>(activity, DIFF_CALLBACK, enableSelect),
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<PersonnelInfo> =
            object : DiffUtil.ItemCallback<PersonnelInfo>() {
                override fun areItemsTheSame(oldItem: PersonnelInfo, newItem: PersonnelInfo): Boolean {
                    // Rows are the same record when userIds match. Content equality falls to
                    // PersonnelInfo's own equals.
                    return oldItem.userId == newItem.userId
                }

                override fun areContentsTheSame(
                    oldItem: PersonnelInfo,
                    newItem: PersonnelInfo
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }

    override var activity: Activity = activity

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PersonnelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.b9, parent, false)
        return PersonnelViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: PersonnelViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // Only a first payload equal to 1 takes this partial path. Empty or other payloads go to
        // the base class bind.
        if (payloads.getOrNull(0) == 1) {
            val item = getItem(position) ?: return
            val isChecked = item.isSelected ?: false
            // Here the second flag is true only when selection mode is shown and the item is
            // selected, whereas the full bind passes the selected flag alone.
            val isVisible = isShowSelect && isChecked
            holder.bindCheckBoxAndIvDelete(isShowSelect, isVisible, this, this)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: PersonnelViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val name = item.userName

        // Hiển thị ID và ngày tháng
        val time = when {
            // A blank validityPeriod or "0" shows just the userId. Otherwise the period is shown,
            // prefixed by the effect time when there is one. For example, effectTime "A" and
            // period "B" format as "A ~ B" into string R.string.ei along with the userId.
            item.validityPeriod?.isBlank() == true || item.validityPeriod == "0" -> item.userId
            else -> {
                val validityPeriod = item.validityPeriod
                val effectTime = when {
                    item.effectTime.isNullOrEmpty() -> validityPeriod
                    else -> "${item.effectTime} ~ $validityPeriod"
                }
                holder.itemView.context.getString(R.string.ei, item.userId, effectTime)
            }
        }

        holder.bindTextAndImage(name, time, item.facePicturePath, this)
        // A null isSelected counts as unselected.
        holder.bindCheckBoxAndIvDelete(isShowSelect, item.isSelected ?: false, this, this)
    }

    override fun onClick(v: View?) {
        // The item is found from the tag stored under R.id.jy. A null view or an unmatched tag
        // ends the click with no action.
        val item = getItemByHolder(v?.getTag(R.id.jy)) ?: return
        when (v?.id) {
            R.id.b_ -> {
                activity.startActivity(ActivityPersonnelDetail.prepareIntent(activity, item.userId))
            }
            R.id.ep -> {
                PreviewPictureActivity.preview(activity, item.facePicturePath, v)
            }
            R.id.ef -> {
                // The confirmation text includes the user's name. Confirming deletes the personnel
                // by userId, passing true, and the dialog is flagged to be dismissed.
                showDeleteDialog(activity.getString(R.string.c3, item.userName), { PersonnelDataHelper.deletePersonnel(item.userId, true) }, needDismissDialog = true)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // This reads the view's plain tag, not the R.id.jy keyed tag that onClick uses.
        val item = getItemByHolder(buttonView?.tag) ?: return
        if (isChecked) {
            // The count changes only when the item's state actually flips. For example, with 2
            // selected, checking a third item gives 3 and invokes the callback with 3. A repeated
            // check of that item changes nothing.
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
