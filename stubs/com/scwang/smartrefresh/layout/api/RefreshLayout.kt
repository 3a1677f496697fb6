// Replaces SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served:
// the RefreshLayout interface, with only the member the app calls.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    /** Ends the refresh that a pull started. */
    fun finishRefresh()
}
