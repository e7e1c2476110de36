/*
 * Suspend function object that, when invoked in a coroutine scope, passes the current USB file
 * list, target file name and save path to readUsbFile.
 */
package com.dratalin

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * 插入U盘的情况
 */
class InsertUsbSuspendLambda(
    private val importFileHelper: ImportFileHelper,
    private val usbFiles: AtomicReference<ArrayList<UsbFile>?>,
    private val targetFileName: String,
    private val savePath: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is read when this runs, not at construction, and a null reference makes the
        // cast throw.
        importFileHelper.readUsbFile(usbFiles.get() as ArrayList<UsbFile>, targetFileName, savePath)
    }
}
