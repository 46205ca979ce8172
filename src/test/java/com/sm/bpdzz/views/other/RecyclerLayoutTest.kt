/*
 * Lays out the project's RecyclerView subclass inside a real activity and checks two helpers.
 * GridItemDecoration's offsets are read back through calculateItemDecorationsForChild for a
 * vertical grid and a horizontal staggered grid. ViewPagerLayoutManager's attach, detach and
 * select callbacks are recorded as strings during smooth scrolls. show() installs the layout
 * manager and a fixed-size adapter, then sets the list as the content view and advances the main
 * looper so layout and scrolling finish before each check.
 */
package com.sm.bpdzz.views.other

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.base.view.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView as AndroidxRecyclerView

@RunWith(RobolectricTestRunner::class)
class RecyclerLayoutTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity, null)

    /**
     * Advancing the looper clock by two seconds lets posted layouts and smooth-scroll animations
     * run to the end.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun show(manager: AndroidxRecyclerView.LayoutManager, count: Int, size: Int) {
        list.layoutManager = manager
        list.adapter = object : AndroidxRecyclerView.Adapter<AndroidxRecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : AndroidxRecyclerView.ViewHolder(View(parent.context).apply {
                    // Every item has the same fixed size. The pager test passes MATCH_PARENT, so
                    // each page fills the list.
                    layoutParams = AndroidxRecyclerView.LayoutParams(size, size)
                }) {}

            override fun onBindViewHolder(holder: AndroidxRecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(list)
        idle()
    }

    /** Offsets of each laid-out item as "position:left,right,bottom". */
    private fun offsets(): List<String> = (0 until list.childCount).map {
        // Sorting the strings puts them in adapter-position order, because positions here are
        // single digits.
        val child = list.getChildAt(it)
        val rect = Rect()
        // Fills rect with the offsets the item decorations give this child.
        list.layoutManager!!.calculateItemDecorationsForChild(child, rect)
        "${list.getChildAdapterPosition(child)}:${rect.left},${rect.right},${rect.bottom}"
    }.sorted()

    @Test
    fun gridDecorationSplitsSpacingPerSpanAndLeavesTheTrailingRowBare() {
        val decoration = GridItemDecoration()
        decoration.spacing = 30
        list.addItemDecoration(decoration)
        show(GridLayoutManager(activity, 3), 4, 40)
        // With spacing 30 over 3 spans, the left offset is column×30/3 and the right offset is
        // 30−(column+1)×30/3. That gives 0,20 / 10,10 / 20,0. The first row gets a bottom of 30,
        // and item 3, alone in the trailing row, gets 0.
        assertEquals(listOf("0:0,20,30", "1:10,10,30", "2:20,0,30", "3:0,20,0"), offsets())
        decoration.includeEdge = true
        list.invalidateItemDecorations()
        idle()
        // Once includeEdge is set and the decorations are recalculated, the trailing row gets the
        // bottom spacing of 30 too, while its left and right offsets stay the same.
        assertEquals("3:0,20,30", offsets()[3])
    }

    @Test
    fun horizontalStaggeredGridTreatsTheLastOfEachSpanGroupAsEdge() {
        val decoration = GridItemDecoration()
        decoration.spacing = 8
        list.addItemDecoration(decoration)
        show(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL), 4, 40)
        // With 2 horizontal spans and spacing 8, the 8 is split as 0,4 for span 0 and 4,0 for span
        // 1. Only span 0 items get a bottom of 8, so the last span of each group is treated as the
        // edge.
        assertEquals(listOf("0:0,4,8", "1:4,0,0", "2:0,4,8", "3:4,0,0"), offsets())
    }

    @Test
    fun pagerReportsAttachedDetachedAndSelectedPages() {
        val events = mutableListOf<String>()
        val manager = ViewPagerLayoutManager()
        manager.listener = object : ViewPagerLayoutManager.OnPagerListener {
            override fun onPageAttached() {
                events += "attached"
            }

            override fun onPageDetached(next: Boolean, position: Int, view: View?) {
                events += "detached $position next=$next"
            }

            override fun onPageSelected(position: Int, isLastPage: Boolean, view: View?) {
                events += "selected $position last=$isLastPage"
            }
        }
        show(manager, 2, ViewGroup.LayoutParams.MATCH_PARENT)
        // The first layout only reports attached; no page counts as selected yet.
        assertEquals(listOf("attached"), events)
        // Scrolling to page 1 detaches page 0 with next=true and selects the last page. Scrolling
        // back detaches page 1 with next=false and selects page 0.
        list.smoothScrollToPosition(1)
        idle()
        list.smoothScrollToPosition(0)
        idle()
        assertEquals(
            listOf("attached", "detached 0 next=true", "selected 1 last=true", "detached 1 next=false", "selected 0 last=false"),
            events
        )
    }
}
