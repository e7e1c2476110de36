/*
 * Adds a mutable checked flag to a DiscernItem's id and label, printed by toString.
 */
package com.dratalin

data class LabelWithSwitch(

    override var id: Int,

    override var label: String?,

    var isChecked: Boolean
) : DiscernItem(id, label) {

    override fun toString(): String {
        return "LabelWithSwitch(id=$id, label=$label, isChecked=$isChecked)"
    }

}
