package com.dratalin

//拨号按键
data class DialTextButton(
    val id: Int,

    val label: String
)
