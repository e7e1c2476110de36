package com.dratalin;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the USB mass-storage library's FileSystemPartitionTable: a device without a
 * partition table whose whole medium holds one file system.
 */
public class FileSystemPartitionTable implements PartitionTable {
    private final FileSystem mFileSystem;
    private final List<PartitionInfo> mEntries;

    public FileSystemPartitionTable(BlockDevice device, FileSystem fileSystem) {
        mFileSystem = fileSystem;
        mEntries = Collections.singletonList(new PartitionInfo(0, 0, 0));
    }

    public FileSystem getFileSystem() {
        return mFileSystem;
    }

    @Override
    public List<PartitionInfo> getPartitionTableEntries() {
        return mEntries;
    }
}
