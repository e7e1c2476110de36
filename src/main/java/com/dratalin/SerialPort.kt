/*
 * Lets this package name the library's SerialPort class without its full package.
 */
package com.dratalin

typealias SerialPort = org.evlanex.serial.utils.SerialPort
