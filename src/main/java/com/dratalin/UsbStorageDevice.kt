/*
 * Opens the raw block device, reads its partition table, and takes the filesystem either from the
 * table itself or from the first entry; IO errors from any step, or an empty entry list, reach the
 * caller.
 */
package com.dratalin

import android.content.Context

/**
 * U 盘（USB 大容量存储设备）：读取分区表，取第一个分区的文件系统的根目录
 */
class UsbStorageDevice(private val context: Context, val device: android.hardware.usb.UsbDevice) {

    /**
     * 打开 U 盘并返回根目录
     */
    @Throws(java.io.IOException::class)
    fun readRootDirectory(): UsbFile {
        val blockDevice = BlockDevice(context, device)
        blockDevice.init()
        val table = PartitionTableFactory.createPartitionTable(blockDevice)
        val fileSystem = (table as? FileSystemPartitionTable)?.fileSystem
            ?: FileSystemFactory.createFileSystem(table.partitionTableEntries[0], BlockReader(blockDevice))
        return fileSystem.rootDirectory
    }
}
