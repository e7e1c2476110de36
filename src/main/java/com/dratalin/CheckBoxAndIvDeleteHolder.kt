/*
 * Binds one row's selection controls on every bind. The holder is stored as each view's tag, both
 * listeners are reattached, and exactly one of the two views is visible.
 */
package com.dratalin

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项里的多选框和删除按钮：多选模式显示多选框，否则显示删除按钮。
 */
class CheckBoxAndIvDeleteHolder(itemView: View) {
    private val mCheckBox: CheckBox = itemView.findViewById(R.id.checkBox)
    private val mIvDelete: View = itemView.findViewById(R.id.ef)

    fun bindCheckBoxAndIvDelete(
        isShowSelect: Boolean, isChecked: Boolean, holder: RecyclerView.ViewHolder,
        clickListener: View.OnClickListener,
        checkedChangeListener: CompoundButton.OnCheckedChangeListener
    ) {
        // 适配器通过 tag 找到所在的行：多选框用普通 tag，删除按钮用 R.id.jy
        mCheckBox.tag = holder
        mIvDelete.setTag(R.id.jy, holder)
        // 先去掉监听再设置选中状态，复用的行不会误报选中变化
        mCheckBox.setOnCheckedChangeListener(null)
        mCheckBox.isChecked = isChecked
        mCheckBox.setOnCheckedChangeListener(checkedChangeListener)
        mIvDelete.setOnClickListener(clickListener)
        // Visibility is set on every bind because recycled rows keep whatever state the row they
        // last showed had.
        mCheckBox.visibility = if (isShowSelect) View.VISIBLE else View.GONE
        mIvDelete.visibility = if (isShowSelect) View.GONE else View.VISIBLE
    }
}
