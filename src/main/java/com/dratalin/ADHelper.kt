/*
 * Shows, hides or removes one fragment tagged "image_carousel" in the FragmentManager passed in.
 * All three methods look it up by that same tag, so they act on the instance that showAD adds.
 * showAD creates a CarouselFragment only when none exists and otherwise just shows it. Each commit
 * uses commitAllowingStateLoss, so a call made after state saving still commits, but the change
 * can be lost if the host is restored.
 */
package com.dratalin

import android.util.Log
import androidx.fragment.app.FragmentManager

class ADHelper {

    companion object

    fun hideAD(host: FragmentManager) {
        // When no fragment carries the tag, nothing is committed.
        val hideFragment = host.findFragmentByTag("image_carousel")
        if (hideFragment != null) {
            host.beginTransaction()
                .hide(hideFragment)
                .commitAllowingStateLoss()  // 提交事务
        }
    }

    fun removeAD(host: FragmentManager) {
        val removeFragment = host.findFragmentByTag("image_carousel")
        if (removeFragment != null) {
            host.beginTransaction()
                .remove(removeFragment)
                .commitAllowingStateLoss()  // 提交事务
        }
    }

    /**
     * idBuff is the container view id and is used only on the first call, when the fragment is
     * added.
     */
    fun showAD(fragmentManager: FragmentManager, idBuff: Int) {
        try {
            val writableTransaction = fragmentManager.beginTransaction()
            val fragment = fragmentManager.findFragmentByTag("image_carousel")

            if (fragment == null) { // 如果目标Fragment不存在，则创建并添加
                writableTransaction.add(idBuff, CarouselFragment(), "image_carousel")
            } else {
                // 如果目标Fragment已存在，则显示它
                writableTransaction.show(fragment)  // 显示目标Fragment
            }
            // 提交事务
            writableTransaction.commitAllowingStateLoss()  // 提交事务
        } catch (e: Exception) {
            // Failures are logged with their stack trace and not rethrown, so callers get no
            // signal.
            val msg = "异常：" + Log.getStackTraceString(e)
            logError(msg)
        }
    }
}
