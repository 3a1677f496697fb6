package com.mc.wifi.onedot.util

object AppSizeUtils {
    /**
     * True only when remote is a newer dotted version than local. The parts are compared as
     * numbers from the left ("1.0.10" is newer than "1.0.9"); a missing part counts as 0.
     */
    fun isUpdata(local: String, remote: String): Boolean {
        val l = local.split(".")
        val r = remote.split(".")
        for (i in 0 until maxOf(l.size, r.size)) {
            val a = l.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = r.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != b) {
                return b > a
            }
        }
        return false
    }
}
