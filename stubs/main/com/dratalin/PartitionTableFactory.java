package com.dratalin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the USB mass-storage library's PartitionTableFactory: asks each registered reader
 * in turn for the device's partition table. The app's DocumentReader (the library's
 * FileSystemPartitionTableCreator) is registered from the start, as in the library.
 */
public final class PartitionTableFactory {
    public interface PartitionTableReader {
        PartitionTable read(BlockDevice dev) throws java.io.IOException;
    }

    public static class UnsupportedPartitionTableException extends java.io.IOException {
    }

    private static final List<PartitionTableReader> sReaders = new ArrayList<>();

    static {
        sReaders.add(new DocumentReader());
    }

    private PartitionTableFactory() {
    }

    public static synchronized void registerPartitionTable(PartitionTableReader reader) {
        sReaders.add(reader);
    }

    public static synchronized PartitionTable createPartitionTable(BlockDevice dev) throws java.io.IOException {
        for (PartitionTableReader reader : sReaders) {
            PartitionTable table = reader.read(dev);
            if (table != null) return table;
        }
        throw new UnsupportedPartitionTableException();
    }
}
