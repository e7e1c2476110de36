/*
 * A BroadcastReceiver for the USB attach and detach actions. register must come before unregister,
 * and each event passes the intent's UsbDevice to insertUsb or removeUsb.
 */
package com.dratalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * 监听 USB 设备插拔的广播，转给 Listener
 */
public class UsbMonitor extends BroadcastReceiver {

    /**
     * 同 UsbEvents.UsbEventListener
     */
    public interface Listener extends UsbEvents.UsbEventListener {
    }

    private final UsbEvents.UsbEventListener mListener;

    public UsbMonitor(UsbEvents.UsbEventListener listener) {
        mListener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Context.unregisterReceiver throws IllegalArgumentException when this receiver is not
        // registered, so each call must pair with register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The device may be null if the intent carries none; it is passed on as it is, and other
        // actions are ignored.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            mListener.insertUsb(device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            mListener.removeUsb(device);
        }
    }
}
