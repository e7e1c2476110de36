package com.dratalin

// 提供 UsbHelper 实例：通过 invoke() 方法创建新的 UsbHelper 对象
object FaceClientProvider : () -> UsbHelper {
    /**
     * Each call builds a new UsbHelper on the app context; callers do not share one instance.
     */
    override fun invoke(): UsbHelper {
        return UsbHelper(App.instance())
    }
}
