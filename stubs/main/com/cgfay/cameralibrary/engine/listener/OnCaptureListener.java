package com.cgfay.cameralibrary.engine.listener;

import java.nio.ByteBuffer;

/** Stand-in for the CainCamera library's (com.cgfay) capture listener: the picture as RGBA pixels. */
public interface OnCaptureListener {
    void onCapture(ByteBuffer buffer, int width, int height);
}
