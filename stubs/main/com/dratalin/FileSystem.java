package com.dratalin;

/** Stands in for the USB mass-storage library's FileSystem: a file system found on a partition. */
public interface FileSystem {
    UsbFile getRootDirectory();

    String getVolumeLabel();
}
