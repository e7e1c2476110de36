package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.IOException;
import java.net.SocketException;

/**
 * Stand-in for yasea's com.github.faucamp.simplertmp.RtmpHandler (no registry serves yasea): the
 * publisher's events, posted from the muxer's thread to the main looper and handed to the listener
 * there, as the library's handler does.
 */
public class RtmpHandler extends Handler {

    private static final int MSG_RTMP_CONNECTING = 0;
    private static final int MSG_RTMP_CONNECTED = 1;
    private static final int MSG_RTMP_VIDEO_STREAMING = 2;
    private static final int MSG_RTMP_STOPPED = 4;
    private static final int MSG_RTMP_IO_EXCEPTION = 10;

    /**
     * Held by a strong reference here, while yasea's handler keeps its listener through a
     * WeakReference.
     */
    private final RtmpListener mListener;

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        obtainMessage(MSG_RTMP_CONNECTING, msg).sendToTarget();
    }

    public void notifyRtmpConnected(String msg) {
        obtainMessage(MSG_RTMP_CONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpVideoStreaming() {
        sendEmptyMessage(MSG_RTMP_VIDEO_STREAMING);
    }

    public void notifyRtmpStopped() {
        sendEmptyMessage(MSG_RTMP_STOPPED);
    }

    public void notifyRtmpIOException(IOException e) {
        obtainMessage(MSG_RTMP_IO_EXCEPTION, e).sendToTarget();
    }

    /**
     * Only five events are ever sent through this stub, so the listener's audio, disconnect, fps,
     * bitrate, socket, argument and state callbacks are never called; yasea's handler sends and
     * dispatches all of them.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RTMP_CONNECTING:
                mListener.onRtmpConnecting((String) msg.obj);
                break;
            case MSG_RTMP_CONNECTED:
                mListener.onRtmpConnected((String) msg.obj);
                break;
            case MSG_RTMP_VIDEO_STREAMING:
                mListener.onRtmpVideoStreaming();
                break;
            case MSG_RTMP_STOPPED:
                mListener.onRtmpStopped();
                break;
            case MSG_RTMP_IO_EXCEPTION:
                mListener.onRtmpIOException((IOException) msg.obj);
                break;
            default:
                break;
        }
    }

    public interface RtmpListener {

        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }
}
