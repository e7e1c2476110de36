package com.dratalin;

import android.os.Parcelable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stands in for the USB mass-storage library's (libaums) UsbFile: a file or folder on the stick.
 * The stand-in's files are FolderUsbFile, real files under the stick's folder (see BlockDevice).
 */
public interface UsbFile extends Parcelable {
    String getName();

    boolean isDirectory();

    long getLength();

    void setLength(long length) throws IOException;

    UsbFile getParent();

    UsbFile[] listFiles() throws IOException;

    /** The entry at the given path below this folder ("/a/b" or "a/b"), or null. */
    UsbFile search(String path) throws IOException;

    UsbFile createDirectory(String name) throws IOException;

    UsbFile createFile(String name) throws IOException;

    void read(long offset, ByteBuffer destination) throws IOException;

    void write(long offset, ByteBuffer source) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    void delete() throws IOException;
}
