/*
 * Job node whose childCancelled always answers false, for any cause.
 */
package com.dratalin

internal class ChildCancelHandler(job: Job) : JobNode(job) {
    override fun childCancelled(cause: Throwable): Boolean = false
}
