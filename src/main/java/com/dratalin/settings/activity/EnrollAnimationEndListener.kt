/*
 * Passes the enrollment result to the activity only once the animation has ended, carrying the
 * success flag and user name fixed at construction.
 */
package com.dratalin.settings.activity

import android.animation.Animator
import com.dratalin.SimpleAnimatorListener

/**
 * 监听录入界面动画结束
 */
class EnrollAnimationEndListener (
    private val activity:ActivityEnrollFace,
    private val success:Boolean, private val userName:String) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.onAddFaceResult(success,userName)
    }
}
