/*
 * Delivers each value passed to setValue at most once: setValue raises a shared pending flag, and
 * each wrapped observer forwards only if it atomically clears the flag, so with several observers
 * only the first to run receives it.
 */
package com.dratalin

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * 可确认的状态数单，用于事件分发
     * 此类只在 `called` 与 `pending` 之间切换
     * 防止多观察者情况下产生意外的副作用
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        hasActiveObservers()

        super.observe(owner) {
            // 如果旧状态为 pending ，设置为 called
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }

    }

    /**
     * 用于设置 `null` 的便捷的调用
     */
    fun call() {
        value = null
    }

    override fun setValue(t: T?) {
        // The flag is raised before super.setValue because the superclass dispatches to active
        // observers during that call.
        pending.set(true)
        super.setValue(t)
    }

    companion object {
        const val TAG = "SingleLiveEvent"
    }
}
