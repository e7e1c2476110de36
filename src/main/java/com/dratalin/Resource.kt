package com.dratalin

import androidx.paging.PagedList

/**
 * 列表数据：RecordListViewModel / VisitorSearchViewModel 给出的一页页记录（null 表示清空列表）。
 */
typealias Resource<T> = PagedList<T>?
