package com.cgfay.cameralibrary.engine.listener;

/** Stand-in for the CainCamera library's (com.cgfay) camera callback: opened, and each preview frame (NV21). */
public interface OnCameraCallback {
    void onCameraOpened();

    void onPreviewCallback(byte[] data);
}
