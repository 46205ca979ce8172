/*
 * Lays out a RecyclerView as a pager. A PagerSnapHelper snaps scrolling to one page at a time, and
 * an OnPagerListener is told when pages attach, detach and settle. Each scroll call records its
 * delta in lastScrollDelta, and ChildAttachStateChangeListener reads that value to tell whether a
 * detached page left forward or backward.
 */
package com.sm.bpdzz.views.other

import android.view.View
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.base.view.CHLinearLayoutManager

class ViewPagerLayoutManager : CHLinearLayoutManager(null) {
    private var snapHelper: PagerSnapHelper? = PagerSnapHelper()
    internal var listener: OnPagerListener? = null
    internal var lastScrollDelta = 0
        private set
    private val attachListener: RecyclerView.OnChildAttachStateChangeListener =
        ChildAttachStateChangeListener(this)

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // Both hooks are wired here, so snapping and the attach and detach callbacks start only
        // once the manager is attached to a RecyclerView.
        snapHelper!!.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(attachListener)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
    }

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Nothing to report if no snap view exists, for example with an empty list.
                val viewIdle = snapHelper!!.findSnapView(this) ?: return
                val positionIdle = getPosition(viewIdle)
                // Reported only when exactly one child remains, so a page that is half on screen
                // is not announced; with 5 items, position 4 is passed as the last page.
                if (listener != null && childCount == 1)
                    listener!!.onPageSelected(
                        positionIdle,
                        positionIdle == itemCount - 1,
                        viewIdle
                    )
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> {
                val viewDragging = snapHelper!!.findSnapView(this) ?: return
                val positionDragging = getPosition(viewDragging)
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                val viewSettling = snapHelper!!.findSnapView(this) ?: return
                val positionSettling = getPosition(viewSettling)
            }
        }
    }

    override fun scrollHorizontallyBy(
        dx: Int, recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // Stored before super runs, so detach callbacks fired while this scroll recycles views
        // already see its sign.
        this.lastScrollDelta = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        this.lastScrollDelta = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    interface OnPagerListener {
        fun onPageAttached()

        fun onPageDetached(next: Boolean, position: Int, view: View?)

        fun onPageSelected(position: Int, isLastPage: Boolean, view: View?)
    }
}
