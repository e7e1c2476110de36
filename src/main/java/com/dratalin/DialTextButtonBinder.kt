/*
 * Binds dial pad keys in a multitype adapter: each key's view is an inflated TextView that shows
 * the key's label, and a click passes the bound key to the owner's onClick.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * 拨号键盘的按键：显示按键文字，点击时把按键交给 [onClick]
 */
class DialTextButtonBinder(private val onClick: (DialTextButton) -> Unit) :
    ItemViewBinder<DialTextButton, DialTextButtonBinder.ViewHolder>() {

    class ViewHolder(val button: TextView) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        /**
         * The layout's root must be a TextView, or the cast fails.
         */
        return ViewHolder(inflater.inflate(R.layout.item_dial_text_button, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DialTextButton) {
        holder.button.text = item.label
        holder.button.setOnClickListener { onClick(item) }
    }
}
