package com.dratalin

import androidx.fragment.app.FragmentManager

/**
 * 放置广告等 fragment 的 FragmentManager
 */
typealias FragmentHost = FragmentManager
