/*
 * Extensions on any object that post a Runnable now or after a delay, or remove posted Runnables,
 * through the shared AppHandlerHolder instance.
 */
package com.dratalin

internal fun Any.defaultPostDelayed(delayMillis: Long, runnable: Runnable) =
    AppHandlerHolder.getInstance().postDelayed(delayMillis, runnable)

internal fun Any.defaultPost(runnable: Runnable) =
    AppHandlerHolder.getInstance().execute(runnable)

/**
 * Removes each given runnable in turn, nulls included, with one call per item.
 */
internal fun Any.defaultRemoveCallback(vararg runnable: Runnable?) =
    runnable.forEach { AppHandlerHolder.getInstance().removeCallback(it) }

internal fun Any.defaultRemoveCallback(runnable: Runnable?) =
    AppHandlerHolder.getInstance().removeCallback(runnable)
