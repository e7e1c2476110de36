/*
 * Supplies the shared FacePassManager.instance on every invocation.
 */
package com.dratalin

object DeviceManagerProvider : Function0<FacePassManager> {
    override fun invoke(): FacePassManager {
        return FacePassManager.instance
    }
}
