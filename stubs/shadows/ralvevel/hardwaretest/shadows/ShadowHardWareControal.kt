// Stands in for libGPIO.so behind ralvevel.hardwaretest.jniinterface.HardWareControal (the board's GPIO
// driver, a device no registry serves): each GPIO keeps the direction and level last written to it, and a
// read gives that level back. A GPIO that was never initialised or was closed reads 0.
package ralvevel.hardwaretest.shadows

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ralvevel.hardwaretest.jniinterface.HardWareControal
import java.util.concurrent.ConcurrentHashMap

@Implements(value = HardWareControal::class, isInAndroidSdk = false)
class ShadowHardWareControal {

    @Implementation
    fun GpioInit(pin: Int, mode: Int): Boolean {
        levels[pin] = 0
        return true
    }

    @Implementation
    fun GpioClose(pin: Int) {
        levels.remove(pin)
        outputs.remove(pin)
    }

    @Implementation
    fun GpioSetValue(pin: Int, value: Int) {
        levels[pin] = value
    }

    @Implementation
    fun GpioGetValue(pin: Int): Int = levels[pin] ?: 0

    @Implementation
    fun GpioSetDirection(pin: Int, direction: Boolean): Int {
        outputs[pin] = direction
        return 0
    }

    companion object {
        private val levels = ConcurrentHashMap<Int, Int>()
        private val outputs = ConcurrentHashMap<Int, Boolean>()
    }
}
