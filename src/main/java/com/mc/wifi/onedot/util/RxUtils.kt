package com.mc.wifi.onedot.util

import android.os.SystemClock
import android.view.View

object RxUtils {
    /** A second tap within this window after a handled one is ignored. */
    private const val WINDOW_MILLIS = 1000L

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= WINDOW_MILLIS) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
