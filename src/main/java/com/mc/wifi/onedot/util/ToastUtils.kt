/*
 * Shows short or long toasts through the application context, so callers need no activity.
 */
package com.mc.wifi.onedot.util

import android.widget.Toast
import com.mc.wifi.onedot.app.YDTMyApplication

object ToastUtils {
    fun showShort(message: String) {
        Toast.makeText(YDTMyApplication.context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLong(message: String) {
        Toast.makeText(YDTMyApplication.context, message, Toast.LENGTH_LONG).show()
    }
}
