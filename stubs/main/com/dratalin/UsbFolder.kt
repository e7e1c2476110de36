package com.dratalin

/** Stands in for the USB mass-storage library's UsbFolder name: a folder on the stick is a UsbFile. */
typealias UsbFolder = UsbFile
