/*
 * Single-method callback that receives raw bytes; implementations may throw both declared checked
 * exceptions.
 */
package com.serenegiant.usbcameracommon;

import java.io.UnsupportedEncodingException;

public interface UvcCameraDataCallBack {
    void getData(byte[] bytes) throws UnsupportedEncodingException, CloneNotSupportedException;
}
