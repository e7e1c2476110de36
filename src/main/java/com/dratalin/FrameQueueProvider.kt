/*
 * Each call returns a new blocking frame queue holding at most five entries.
 */
package com.dratalin

import java.util.concurrent.LinkedBlockingQueue

object FrameQueueProvider : Function0<LinkedBlockingQueue<ByteArray>> {
    override fun invoke(): LinkedBlockingQueue<ByteArray> {
        return LinkedBlockingQueue(5)   // 容量 5
    }
}
