package com.dratalin

/** 标记接口 */
internal interface BaseContract : Marker
