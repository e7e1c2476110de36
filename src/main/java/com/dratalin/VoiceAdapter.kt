/*
 * Shows voices as radio buttons over a list that it owns and replaces wholesale. The checked row
 * comes from mSelectedPosition, and a tap reports the row's current position and bean to the
 * listener.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.bean.VoiceBean

/**
 * 语音列表：[mSelectedPosition] 为选中的行（-1 表示未选列表项），点击行回调 [mOnItemClickListener]
 */
class VoiceAdapter(private val mData: ArrayList<VoiceBean>) :
    RecyclerView.Adapter<VoiceAdapter.ViewHolder>() {

    /**
     * A plain field: changing it redraws nothing until the adapter is notified.
     */
    var mSelectedPosition = -1

    var mOnItemClickListener: ((Int, VoiceBean) -> Unit)? = null

    class ViewHolder(val rbVoice: RadioButton) : RecyclerView.ViewHolder(rbVoice)

    fun refreshData(list: List<VoiceBean>) {
        /**
         * This clears the very list passed to the constructor, so the caller's list changes too.
         * Passing that same list back as list would leave it empty.
         */
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position, including -1.
     */
    fun getItem(position: Int): VoiceBean? = mData.getOrNull(position)

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice, parent, false)
        // The root of item_voice must be a RadioButton, or this cast throws.
        return ViewHolder(view as RadioButton)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mData[position]
        holder.rbVoice.text = bean.text
        holder.rbVoice.isChecked = position == mSelectedPosition
        holder.rbVoice.setOnClickListener {
            // Reads the live position at click time because the bound position goes stale after
            // moves; NO_POSITION means the row is being removed.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                mOnItemClickListener?.invoke(adapterPosition, mData[adapterPosition])
            }
        }
    }
}
