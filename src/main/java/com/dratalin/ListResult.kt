package com.dratalin

/**
 * 搜索结果列表，与 RecordListBinder 观察的 Resource 是同一种数据。
 */
typealias ListResult<T> = Resource<T>
