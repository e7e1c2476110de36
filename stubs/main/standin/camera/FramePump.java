package standin.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the camera stand-ins: delivers the frames of a {@link FolderFrames} at a fixed rate on a
 * looper, the way a camera driver calls its preview callback once per frame period.
 */
public final class FramePump implements Runnable {

    public interface Sink {
        void onFrame(byte[] frame);
    }

    private final Handler handler;
    private final FolderFrames frames;
    private final int width;
    private final int height;
    private final boolean uFirst;
    private final long periodMs;
    private final Sink sink;
    private volatile boolean running;

    public FramePump(Looper looper, FolderFrames frames, int width, int height, boolean uFirst, int fps, Sink sink) {
        this.handler = new Handler(looper);
        this.frames = frames;
        this.width = width;
        this.height = height;
        this.uFirst = uFirst;
        this.periodMs = 1000L / Math.max(1, fps);
        this.sink = sink;
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(this, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) return;
        byte[] frame = frames.next(width, height, uFirst);
        if (frame != null) sink.onFrame(frame);
        if (running) handler.postDelayed(this, periodMs);
    }
}
