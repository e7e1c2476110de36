package com.dratalin

/** 设置页的四个标签页（SettingActivity 用的名字） */
typealias SettingPagerAdapter = PagerAdapter
