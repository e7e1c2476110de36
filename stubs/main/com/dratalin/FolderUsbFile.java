package com.dratalin;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the USB mass-storage library's FAT32 file/directory entries: a real file or folder
 * below the folder that stands in for the stick (system property usb.dir).
 */
public class FolderUsbFile implements UsbFile {
    private final File mFile;
    private final File mRoot;

    public FolderUsbFile(File file, File root) {
        mFile = file;
        mRoot = root;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public String getName() {
        return mFile.equals(mRoot) ? "" : mFile.getName();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public long getLength() {
        if (mFile.isDirectory()) throw new UnsupportedOperationException("This is a directory!");
        return mFile.length();
    }

    /**
     * Setting the length of a folder fails here with the IOException that RandomAccessFile throws
     * on a directory, while the library's folder throws UnsupportedOperationException.
     */
    @Override
    public void setLength(long length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
            raf.setLength(length);
        }
    }

    @Override
    public UsbFile getParent() {
        return mFile.equals(mRoot) ? null : new FolderUsbFile(mFile.getParentFile(), mRoot);
    }

    @Override
    public UsbFile[] listFiles() throws IOException {
        if (!mFile.isDirectory()) throw new UnsupportedOperationException("This is a file!");
        File[] files = mFile.listFiles();
        if (files == null) throw new IOException("cannot list " + mFile);
        java.util.Arrays.sort(files);
        UsbFile[] result = new UsbFile[files.length];
        for (int i = 0; i < files.length; i++) result[i] = new FolderUsbFile(files[i], mRoot);
        return result;
    }

    @Override
    public UsbFile search(String path) throws IOException {
        File found = mFile;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = null;
            File[] files = found.listFiles();
            // FAT names compare ignoring case
            if (files != null) for (File f : files) if (f.getName().equalsIgnoreCase(part)) next = f;
            if (next == null) return null;
            found = next;
        }
        return new FolderUsbFile(found, mRoot);
    }

    @Override
    public UsbFile createDirectory(String name) throws IOException {
        File dir = new File(mFile, name);
        if (dir.exists() || !dir.mkdir()) throw new IOException("Item already exists or cannot be created: " + name);
        return new FolderUsbFile(dir, mRoot);
    }

    @Override
    public UsbFile createFile(String name) throws IOException {
        File file = new File(mFile, name);
        if (!file.createNewFile()) throw new IOException("Item already exists: " + name);
        return new FolderUsbFile(file, mRoot);
    }

    @Override
    public void read(long offset, ByteBuffer destination) throws IOException {
        try (FileChannel channel = FileChannel.open(mFile.toPath())) {
            while (destination.hasRemaining()) {
                int n = channel.read(destination, offset);
                if (n < 0) throw new IOException("read past the end of " + mFile);
                offset += n;
            }
        }
    }

    @Override
    public void write(long offset, ByteBuffer source) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
            FileChannel channel = raf.getChannel();
            while (source.hasRemaining()) offset += channel.write(source, offset);
        }
    }

    /**
     * Does nothing here, because each write already reaches the real file; the library's flush
     * writes the file's directory entry, with its length and times, to the medium.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public void delete() throws IOException {
        // A folder that still holds entries is not deleted here and throws, while the library's
        // folder delete removes its entries first.
        if (!mFile.delete()) throw new IOException("cannot delete " + mFile);
    }

    @Override
    public String toString() {
        return mFile.getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFile.getPath());
        dest.writeString(mRoot.getPath());
    }

    public static final Parcelable.Creator<FolderUsbFile> CREATOR = new Parcelable.Creator<FolderUsbFile>() {
        @Override
        public FolderUsbFile createFromParcel(Parcel in) {
            return new FolderUsbFile(new File(in.readString()), new File(in.readString()));
        }

        @Override
        public FolderUsbFile[] newArray(int size) {
            return new FolderUsbFile[size];
        }
    };
}
