/*
 * Holds only the listener type, and the private constructor prevents instances. Implementers must
 * handle insertion, while removal defaults to doing nothing.
 */
package com.dratalin;

import android.hardware.usb.UsbDevice;

/**
 * USB 插拔事件
 */
public final class UsbEvents {
    private UsbEvents() {
    }

    /**
     * USB 设备插入/拔出的回调（UsbHelper.registerReceiver 注册）
     */
    public interface UsbEventListener {
        void insertUsb(UsbDevice device);

        default void removeUsb(UsbDevice device) {
        }
    }
}
