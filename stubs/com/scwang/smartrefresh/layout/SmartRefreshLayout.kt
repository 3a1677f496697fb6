// Replaces SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served:
// a layout around one scrolling child that calls onRefresh when the child, scrolled to its top,
// is pulled down far enough. No header and no load-more: only what the app uses.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RefreshLayout {
    private var listener: OnRefreshLoadMoreListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /** How far (px) a pull must go to refresh. */
    private val triggerDistance = 64 * resources.displayMetrics.density
    private var downY = 0f
    private var pulling = false
    private var refreshing = false

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        this.listener = listener
    }

    /**
     * In this stub finishRefresh only drops the child back at once and returns nothing, unlike the
     * library, whose finishRefresh animates the header closed and returns the RefreshLayout for
     * chaining; until it is called, refreshing stays true and no new pull can start.
     */
    override fun finishRefresh() {
        refreshing = false
        getChildAt(0)?.translationY = 0f
    }

    private fun childAtTop(): Boolean = getChildAt(0)?.canScrollVertically(-1) != true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!refreshing && childAtTop() && ev.y - downY > touchSlop) {
                    pulling = true
                }
            }
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = !refreshing && childAtTop()
                return pulling
            }
            MotionEvent.ACTION_MOVE -> {
                if (pulling) {
                    getChildAt(0)?.translationY = ((ev.y - downY) / 2).coerceAtLeast(0f)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pulling) {
                    pulling = false
                    getChildAt(0)?.translationY = 0f
                    if (ev.actionMasked == MotionEvent.ACTION_UP && ev.y - downY >= triggerDistance) {
                        refreshing = true
                        listener?.onRefresh(this)
                    }
                }
            }
        }
        return pulling || super.onTouchEvent(ev)
    }
}
