/*
 * Reads a block device as one file-system partition table, and returns null when the file system
 * factory rejects it as unsupported.
 */
package com.dratalin

class DocumentReader : PartitionTableFactory.PartitionTableReader {
    override fun read(dev: BlockDevice): PartitionTable? {
        return try {
            val p = PartitionInfo(0, 0, 0)
            FileSystemPartitionTable(dev, FileSystemFactory.createFileSystem(p, BlockReader(dev)))
        } catch (e: FileSystemFactory.UnsupportedFileSystemException) {
            null
        }
    }
}
