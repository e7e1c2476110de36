package com.dratalin

// 识别界面样式
data class IdentifyPageStyles(
    override var id: Int,
    override var label: String?,
    val backgrounds: MutableList<Int>?,
    var selectedIndex: Int
) : DiscernItem(id, label)
