/*
 * Supplies the shared CameraConfig.instance on every invocation.
 */
package com.dratalin

object ServerManagerProvider : Function0<CameraConfig> {
    override fun invoke(): CameraConfig {
        return CameraConfig.instance
    }
}
