package com.dratalin;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the USB mass-storage library's block device (SCSI over the stick's bulk
 * endpoints). The stick's medium is the folder named by the system property usb.dir: a
 * mass-storage UsbDevice (an interface of class 8) attached to the UsbManager opens onto it.
 */
public class BlockDevice {
    public static final String PROPERTY = "usb.dir";

    private final UsbDevice mDevice;
    private File mMedium;

    public BlockDevice(Context context, UsbDevice device) {
        mDevice = device;
    }

    public static boolean isMassStorage(UsbDevice device) {
        if (device == null) return false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) return true;
        }
        return false;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /** Opens the medium; fails as a stick without a readable medium would. */
    public void init() throws IOException {
        if (!isMassStorage(mDevice)) throw new IOException("not a mass-storage device: " + mDevice);
        String dir = System.getProperty(PROPERTY);
        if (dir == null || !new File(dir).isDirectory()) throw new IOException("no medium in " + mDevice.getDeviceName());
        mMedium = new File(dir);
    }

    /** The medium's top folder (after init). */
    public File getMedium() {
        return mMedium;
    }
}
