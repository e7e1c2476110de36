/*
 * Static native entry points from the "wiegand" library for opening and closing a device, writing
 * strings, and reading one back.
 */
package com.dratalin.wiegand;

public class wiegand {
    static {
        System.loadLibrary("wiegand");
    }

    public static native boolean opendevice();

    public static native boolean closedevice();

    public native static boolean write32(String string);

    public native static boolean write26(String string);

    public native static String read26();


}
