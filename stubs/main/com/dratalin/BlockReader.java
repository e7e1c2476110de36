package com.dratalin;

/**
 * Stands in for the USB mass-storage library's view of a partition on a block device (the
 * "ByteBlockDevice" the file systems read through).
 */
public class BlockReader {
    private final BlockDevice mDevice;

    public BlockReader(BlockDevice device) {
        mDevice = device;
    }

    public BlockDevice getDevice() {
        return mDevice;
    }
}
