/*
 * Dialog dismiss listener that unregisters the USB helper's receiver each time the dialog closes.
 */
package com.dratalin

import android.content.DialogInterface

class ReceiverDismissListener(val usbHelper: UsbHelper):
      DialogInterface.OnDismissListener {
      override fun onDismiss(dialog: DialogInterface) {
         usbHelper.unRegisterReceiver()
      }
}
