package com.dratalin

/** 记录清理（磁盘空间不足时删除过期的记录图片） */
typealias HistoryUploader = RecordCleaner
