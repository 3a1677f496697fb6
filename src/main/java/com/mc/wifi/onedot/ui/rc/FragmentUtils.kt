package com.mc.wifi.onedot.ui.rc

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /**
     * Hides [from] and shows [to] in [containerId], adding it under the tag [index] the first time.
     * The transaction is committed, not run at once; [allowStateLoss] commits it even after the
     * state was saved. Returns the fragment now shown.
     */
    fun switchContent(
        fragmentManager: FragmentManager?, from: Fragment?, to: Fragment?,
        containerId: Int, index: Int, allowStateLoss: Boolean
    ): Fragment? {
        if (fragmentManager == null || to == null || from === to) {
            return from
        }
        val transaction = fragmentManager.beginTransaction()
        if (from != null) {
            transaction.hide(from)
        }
        if (to.isAdded) {
            transaction.show(to)
        } else {
            transaction.add(containerId, to, index.toString())
        }
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
        return to
    }
}
