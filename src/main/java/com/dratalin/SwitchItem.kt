package com.dratalin

/** 带开关的设置行（高级设置页的名字） */
typealias SwitchItem = LabelWithSwitch
