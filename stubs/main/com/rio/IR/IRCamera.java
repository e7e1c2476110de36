package com.rio.IR;

import standin.camera.FolderFrames;

/**
 * Stand-in for the Rio IR camera SDK (com.rio.IR, a vendor jar over a native V4L2 reader), with only
 * the calls this app makes. IRCamOpen opens the infrared camera at a size; IRCamGetFrame blocks for
 * the next frame period (30 per second) and copies the next image of {@link FolderFrames}' "ir"
 * folder into the buffer as 24-bit RGB (width x height x 3 bytes). It returns the byte count, or -1
 * when the camera is not open, the buffer is too small or there is no image (a covered lens).
 */
public final class IRCamera {

    private static final long FRAME_PERIOD_MS = 1000L / 30;
    private static final FolderFrames FRAMES = new FolderFrames(FolderFrames.INFRARED);
    private static boolean sOpened;
    private static int sWidth;
    private static int sHeight;
    private static long sLastFrameTime;

    private IRCamera() {
    }

    public static synchronized boolean IRCamOpen(int devIndex, int width, int height, int mode) {
        if (sOpened || width <= 0 || height <= 0) return false;
        sOpened = true;
        sWidth = width;
        sHeight = height;
        return true;
    }

    public static synchronized void IRCamClose() {
        sOpened = false;
    }

    public static int IRCamGetFrame(byte[] buffer, int width, int height) {
        synchronized (IRCamera.class) {
            if (!sOpened || buffer == null || width != sWidth || height != sHeight || buffer.length < width * height * 3) {
                return -1;
            }
        }
        long wait;
        synchronized (IRCamera.class) {
            long now = System.currentTimeMillis();
            wait = sLastFrameTime + FRAME_PERIOD_MS - now;
            sLastFrameTime = Math.max(now, sLastFrameTime + FRAME_PERIOD_MS);
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        byte[] frame = FRAMES.nextRgb(width, height);
        if (frame == null) return -1;
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        return frame.length;
    }
}
