/*
 * Shows one of three full-size icons stacked in this FrameLayout, for success, non-living and
 * failure, or hides the whole view. Each state method sets which child is visible and makes the
 * container visible. showAlarm instead runs a coroutine in the caller's scope that blinks the
 * failure icon until the job is cancelled. Every other state method cancels that job, except
 * showFailure(true), which the loop itself calls.
 */
package com.dratalin.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dratalin.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 捕获时展示状态
 */
class IdentifyStateView constructor(ctx: Context, attrs: AttributeSet? = null) :
    FrameLayout(ctx, attrs) {

    private val firstIcon: AppCompatImageView
    private val secondIcon: AppCompatImageView
    private val thirdIcon: AppCompatImageView

    // Hides this container (not the new icon) while creating each icon
    private fun getImageView(): AppCompatImageView = AppCompatImageView(context).apply {
        this@IdentifyStateView.visibility = View.GONE
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Holds the blinking loop started by showAlarm; it is null until the first call, and the other
     * methods cancel it but never reset it to null.
     */
    private var alarmJob: Job? = null

    init {
        firstIcon = getImageView().apply {
            setImageResource(R.drawable.h0)
        }
        secondIcon = getImageView().apply {
            setImageResource(R.drawable.gw)
        }
        thirdIcon = getImageView().apply {
            setImageResource(R.drawable.gz)
        }
        addView(firstIcon)
        addView(secondIcon)
        addView(thirdIcon)
    }

    fun showAlarm(scope: CoroutineScope) = scope.run {
        with(this@IdentifyStateView) {
            // A previous loop is cancelled first so that repeated calls never leave two loops
            // toggling visibility at once.
            alarmJob?.cancel()
            alarmJob = launch {
                try {
                    while (isActive) {
                        // Passes true so that showFailure does not cancel the job running this
                        // loop; each cycle is 150 ms shown plus 150 ms hidden, so one blink takes
                        // 300 ms.
                        showFailure(true)
                        delay(150)
                        visibility = View.GONE
                        delay(150)
                    }
                } catch (e: Exception) {
                    val message = "showAlert: ${Log.getStackTraceString(e)}"
                }
            }
        }
    }

    fun showDefault() {
        visibility = View.GONE
        alarmJob?.cancel()
    }

    fun showFailure(keepAlarm: Boolean = false) {
        firstIcon.visibility = View.GONE
        secondIcon.visibility = View.GONE
        thirdIcon.visibility = View.VISIBLE
        visibility = View.VISIBLE
        if (!keepAlarm) {
            alarmJob?.cancel()
        }
    }

    fun showNonLiving() {
        alarmJob?.cancel()
        firstIcon.visibility = View.GONE
        secondIcon.visibility = View.VISIBLE
        thirdIcon.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun showSuccess() {
        alarmJob?.cancel()
        firstIcon.visibility = View.VISIBLE
        secondIcon.visibility = View.GONE
        thirdIcon.visibility = View.GONE
        visibility = View.VISIBLE
    }
}
