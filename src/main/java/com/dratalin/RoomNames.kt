/*
 * Each alias is the same type as its target, so code can use either name.
 */
package com.dratalin

import androidx.paging.DataSource

// Other names the code uses for the database classes.

typealias RecordPagingFactory<K, V> = DataSource.Factory<K, V>

typealias PersonnelInfoDao = PersonnelDao

typealias FaceTokenQuery = FaceTokenDao

typealias QrInfo = QRInfo

typealias SimpleRecord = RecordEntity
