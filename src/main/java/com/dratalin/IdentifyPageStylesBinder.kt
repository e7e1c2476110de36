/*
 * Renders one MultiType row: a label and a strip of thumbnails built from the item's backgrounds,
 * with the chosen one highlighted. The selection is kept on the item itself. A tap writes it
 * there, reports it through onStyleSelected and asks the adapter to rebind the row, which redraws
 * the strip with the new highlight.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * 识别界面样式行：每张预览图对应一种样式（第 i 张为样式 i + 1），
 * 选中的样式值保存在 [IdentifyPageStyles.selectedIndex]，点击时回调样式值
 */
class IdentifyPageStylesBinder(private val onStyleSelected: (IdentifyPageStyles?, Int) -> Unit) :
    ItemViewBinder<IdentifyPageStyles, IdentifyPageStylesBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(ViewIds.tvLabel)
        val llStyles: LinearLayout = itemView.findViewById(ViewIds.llRoot)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_identify_page_styles, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: IdentifyPageStyles) {
        holder.tvLabel.text = item.label
        // Thumbnails from an earlier bind are removed first, because a recycled holder would
        // otherwise keep the old ones and gain a second set.
        holder.llStyles.removeAllViews()
        val context = holder.itemView.context
        // Each thumbnail is a square twice the system app icon size.
        val size = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size) * 2
        // A null backgrounds list leaves the strip empty.
        item.backgrounds?.forEachIndexed { index, background ->
            val style = index + 1
            val imageView = AppCompatImageView(context)
            imageView.setImageResource(background)
            // A selectedIndex outside 1..count, such as 0, highlights no thumbnail. For example,
            // selectedIndex 2 makes the second image opaque and the rest half transparent.
            imageView.isSelected = style == item.selectedIndex
            imageView.alpha = if (imageView.isSelected) 1f else 0.5f
            imageView.setOnClickListener {
                // Tapping the style that is already chosen does nothing: there is no callback and
                // no rebind.
                if (item.selectedIndex != style) {
                    item.selectedIndex = style
                    onStyleSelected(item, style)
                    adapter.notifyItemChanged(holder.adapterPosition)
                }
            }
            holder.llStyles.addView(imageView, LinearLayout.LayoutParams(size, size))
        }
    }
}
