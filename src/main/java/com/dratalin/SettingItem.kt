package com.dratalin

/**
 * id and label are passed to DiscernItem, and data-class equality compares id, label and value.
 */
data class SettingItem(override var id: Int, override var label: String?, var value: String?) :
    DiscernItem(id, label) {

    // The text form carries the name LabelWithValue.
    override fun toString(): String = "LabelWithValue(id=$id, label=$label, value=$value)"
}
