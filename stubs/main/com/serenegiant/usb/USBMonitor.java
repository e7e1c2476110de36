package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UVCCamera library's USBMonitor, with only the members this app calls. It works
 * on the system UsbManager (under Robolectric, ShadowUsbManager: a tester attaches devices and
 * grants permission there): register() reports the attached devices and listens for attach and
 * detach, requestPermission() connects at once when permission is held and otherwise asks the
 * UsbManager, connecting or cancelling on its answer. Listener calls come on the main looper.
 */
public final class USBMonitor {

    private static final String TAG = "USBMonitor";
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** The open connection to one device. */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;

        /**
         * Opens no connection here and only holds the device, while the library's control block
         * opens a UsbDeviceConnection through UsbManager.openDevice.
         */
        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRegistered;
    private boolean mDestroyed;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mListener.onConnect(device, new UsbControlBlock(device), true);
                } else {
                    mListener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Called here for every detached device, connected or not, while the library calls
                // onDisconnect only when it closes the control block of a connected device.
                mListener.onDisconnect(device, new UsbControlBlock(device));
                mListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public synchronized void register() {
        if (mDestroyed || mRegistered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
        // Every attached device is reported at once here, while the library's monitor finds
        // devices by checking the device list periodically on its worker thread.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            mHandler.post(() -> mListener.onAttach(device));
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) return;
        mRegistered = false;
        mContext.unregisterReceiver(mReceiver);
    }

    public synchronized void destroy() {
        unregister();
        mDestroyed = true;
    }

    public void dumpDevices() {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            Log.i(TAG, "dumpDevices: " + device);
        }
    }

    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> result = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (filter == null || (filter.matches(device) && !filter.isExclude)) {
                result.add(device);
            }
        }
        return result;
    }

    public synchronized void requestPermission(UsbDevice device) {
        if (mDestroyed || device == null) return;
        if (mUsbManager.hasPermission(device)) {
            // createNew is always true here and the call comes on the main looper, while the
            // library passes false when the device already has an open control block and calls
            // back on its worker thread.
            mHandler.post(() -> mListener.onConnect(device, new UsbControlBlock(device), true));
        } else {
            PendingIntent intent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            mUsbManager.requestPermission(device, intent);
        }
    }
}
