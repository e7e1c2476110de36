/*
 * Declares a callback that exposes a TaskMode and runs a hook after a task.
 */
package com.dratalin

interface TaskCallback {
    val taskMode: TaskMode

    fun afterTask()
}
