/*
 * Runs a redraw loop, tied to the owner's lifecycle, that paints a scan line onto a SurfaceView.
 * The constructor registers this observer and starts the coroutine. onCreate makes the surface a
 * transparent top layer, and onResume attaches the surface callback, whose surfaceReady flag gates
 * every frame.
 */
package com.dratalin.widget.scan

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dratalin.CanvasRenderer
import com.dratalin.logError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DrawScanLineHelper(
    owner: LifecycleOwner,
    private val frameDelay: Int,
    private val surfaceView: SurfaceView,
    private val scanLineDrawer: CanvasRenderer
) : DefaultLifecycleObserver {
    /**
     * Set by the surface callback and cleared in onDestroy; the loop locks no canvas while it is
     * false.
     */
    private var surfaceReady = false
    /**
     * When false, frames are still cleared and posted, so the surface stays empty.
     */
    var isDraw = true

    val mSurfaceHolderCallback by lazy {
        object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                surfaceReady = true
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                surfaceReady = false
                // Detaching here lets onResume, which now sees surfaceReady false, register the
                // callback again.
                holder?.removeCallback(this)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder?,
                format: Int,
                width: Int,
                height: Int
            ) {
                //no-op
            }
        }
    }

    init {
        owner.lifecycle.addObserver(this)
        // Redraws the surface every frameDelay milliseconds while the owner is resumed
        owner.lifecycleScope.launchWhenResumed {
            while (isActive) {
                try {
                    if (surfaceReady) {
                        val holder = surfaceView.holder
                        // Avoids locking the canvas while the surface is still being created.
                        if (!holder.isCreating) {
                            val canvas: Canvas = holder.lockCanvas()
                            // Wipes the previous frame so the moving line leaves no trail.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            if (isDraw) {
                                scanLineDrawer.draw(canvas)
                            }
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                    // With frameDelay 16, the loop makes at most 62 passes a second.
                    delay(frameDelay.toLong())
                } catch (e: CancellationException) {
                    logError("DrawScanLineHelper -----  异常: ${Log.getStackTraceString(e)}")
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The cleared areas show the views beneath this surface.
        surfaceView.holder.setFormat(PixelFormat.TRANSPARENT)
        surfaceView.setZOrderOnTop(true)
    }

    override fun onStart(owner: LifecycleOwner) { }

    override fun onResume(owner: LifecycleOwner) {
        if (!surfaceReady) {
            surfaceView.holder.addCallback(mSurfaceHolderCallback)
        }
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        if (surfaceReady) {
            surfaceView.holder?.removeCallback(mSurfaceHolderCallback)
            surfaceReady = false
        }
    }
}
