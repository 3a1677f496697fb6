/*
 * Subclasses supply the layout, a width fraction and optional enter and exit AnimatorSets.
 * onCreate sizes the window and then calls init. onStart plays the enter set on the decor view.
 * dismiss plays the exit set and reaches the platform dismiss only when that set ends; the exiting
 * flag stops a second dismiss from starting another exit.
 */
package com.mc.wifi.onedot.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.mc.wifi.onedot.R

/**
 * Base of the app's dialogs: shows getContentViewId() at setWidthScale() of the screen width,
 * then init(); the enter animation plays on show, the exit animation before the dialog closes.
 */
abstract class YDTCommonDialog(context: Context) : Dialog(context, R.style.Dialog) {
    /**
     * Set when an exit animation starts and cleared on the next onStart. While it is true, further
     * dismiss calls do nothing.
     */
    private var exiting = false

    abstract fun init()

    abstract fun setWidthScale(): Float

    abstract fun getContentViewId(): Int

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // For example, 1080 px times 0.8 gives 864 px; the height wraps the content.
        val width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // init runs after setContentView so that findViewById can find the layout's views.
        init()
    }

    override fun onStart() {
        super.onStart()
        exiting = false
        val enter = setEnterAnim() ?: return
        enter.setTarget(window?.decorView)
        enter.start()
    }

    override fun dismiss() {
        val exit = setExitAnim()
        // With no exit set, or when the dialog is not showing, it closes at once without
        // animating.
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        if (exiting) {
            return
        }
        exiting = true
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Goes straight to Dialog.dismiss, which skips the exit handling in this override.
                superDismiss()
            }
        })
        exit.start()
    }

    private fun superDismiss() {
        super.dismiss()
    }
}
