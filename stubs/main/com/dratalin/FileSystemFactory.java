package com.dratalin;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the USB mass-storage library's FileSystemFactory. The stand-in's one file system is
 * the stick's medium folder (see BlockDevice): its root is that folder.
 */
public final class FileSystemFactory {
    private FileSystemFactory() {
    }

    public static class UnsupportedFileSystemException extends IOException {
        public UnsupportedFileSystemException() {
            super("unsupported file system");
        }
    }

    public static FileSystem createFileSystem(PartitionInfo entry, BlockReader reader) throws IOException {
        final File medium = reader.getDevice().getMedium();
        if (medium == null || !medium.isDirectory()) throw new UnsupportedFileSystemException();
        final UsbFile root = new FolderUsbFile(medium, medium);
        return new FileSystem() {
            @Override
            public UsbFile getRootDirectory() {
                return root;
            }

            @Override
            public String getVolumeLabel() {
                return medium.getName();
            }
        };
    }
}
