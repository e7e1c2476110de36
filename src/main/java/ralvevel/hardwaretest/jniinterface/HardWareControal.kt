/*
 * Declares native GPIO pin calls on a singleton, whose init block loads the GPIO library on first
 * access, before any call runs.
 */
package ralvevel.hardwaretest.jniinterface

object HardWareControal {
    external fun GpioInit(pin: Int, mode: Int): Boolean
    external fun GpioClose(pin: Int)
    external fun GpioSetValue(pin: Int, value: Int)
    external fun GpioGetValue(pin: Int): Int
    external fun GpioSetDirection(pin: Int, direction: Boolean): Int

    init {
        System.loadLibrary("GPIO")
    }

}
