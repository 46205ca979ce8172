package com.sm.bpdzz.views.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spaces a grid's items by the spacing field, split across the layout's spans; the last row gets
 * no bottom spacing unless includeEdge is set.
 */
class GridItemDecoration : RecyclerView.ItemDecoration() {
    var spanCount = 0
    var spacing = 0
    var includeEdge = false
    private fun getSpanCount(parent: RecyclerView): Int {
        // Stays -1 for other layout managers; the modulo in getItemOffsets then gives results that
        // are not grid columns.
        var spanCount = -1
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) spanCount = layoutManager.spanCount
        else if (layoutManager is StaggeredGridLayoutManager) spanCount =
            layoutManager.spanCount
        return spanCount
    }

    private fun isEdgeItem(
        parent: RecyclerView,
        itemPosition: Int,
        spanCount: Int,
        childCount: Int
    ): Boolean {
        val layoutManager = parent.layoutManager
        // True for the last row. Example: 10 items in 3 spans gives 10 - 1 = 9, so only item 9
        // counts; 9 items give 9 - 3 = 6, so a full last row counts all its items.
        if (layoutManager is GridLayoutManager) return itemPosition >= childCount - ((childCount - 1) % spanCount + 1)
        else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            // Horizontal staggered grids treat the last item in each span group as the edge.
            return if (orientation == StaggeredGridLayoutManager.VERTICAL) itemPosition >= childCount - ((childCount - 1) % spanCount + 1) else (itemPosition + 1) % spanCount == 0
        }
        return false
    }

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val spanCount = getSpanCount(parent)
        // Throws if the RecyclerView has no adapter.
        val childCount = parent.adapter!!.itemCount
        val lp = view.layoutParams as RecyclerView.LayoutParams
        val itemPosition = lp.viewLayoutPosition
        // Negative while the view is being removed; no offsets are set for it.
        if (itemPosition < 0) return
        val column = itemPosition % spanCount
        // Left and right split the horizontal space across columns so each column gets an equal
        // total width.
        outRect.set(
            column * spacing / spanCount,
            0,
            spacing - (column + 1) * spacing / spanCount,
            if (isEdgeItem(
                    parent,
                    itemPosition,
                    spanCount,
                    childCount
                ) && !includeEdge
            ) 0
            else spacing
        )
    }
}
