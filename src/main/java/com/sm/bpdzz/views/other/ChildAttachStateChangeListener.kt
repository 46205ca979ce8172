/*
 * Forwards a RecyclerView's child attach and detach events to the ViewPagerLayoutManager's page
 * listener, adding the page position and a direction taken from the manager's last scroll delta.
 */
package com.sm.bpdzz.views.other

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChildAttachStateChangeListener(private val manager: ViewPagerLayoutManager) :
    RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        // Fires only while the manager holds exactly one child, such as the first page of a fresh
        // layout; attaches that happen while a neighbour is still on screen are not reported.
        if (manager.listener != null && manager.childCount == 1)
            manager.listener!!.onPageAttached()

    }

    // A non-negative last scroll delta means the page left towards the next one
    override fun onChildViewDetachedFromWindow(view: View) {
        if (manager.lastScrollDelta >= 0) {
            if (manager.listener != null)
                manager.listener!!.onPageDetached(
                    true,
                    manager.getPosition(view),
                    view
                )
        } else {
            if (manager.listener != null)
                manager.listener!!.onPageDetached(
                    false,
                    manager.getPosition(view),
                    view
                )
        }
    }
}
