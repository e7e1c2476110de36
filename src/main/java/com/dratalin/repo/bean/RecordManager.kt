/*
 * Bundles an atomic upload flag, starting false, and an atomic record count starting at one.
 */
package com.dratalin.repo.bean

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

data class RecordManager(
    val isUpload: AtomicBoolean = AtomicBoolean(false),
    val recordCount: AtomicInteger = AtomicInteger(1)
)
