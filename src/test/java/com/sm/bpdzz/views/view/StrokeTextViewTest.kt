/*
 * Draws StrokeTextView into a bitmap with Robolectric's native graphics and compares pixel counts
 * per colour. render() builds the view from an attribute set with an optional stroke colour and
 * width, lays it out at its natural size and counts the colours. The first test compares the
 * default stroke with red strokes of 2px and 8px. The second sets the text of a view with a fixed
 * size to empty after layout and checks that nothing is drawn.
 */
package com.sm.bpdzz.views.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.sm.bpdzz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native mode makes Canvas really rasterize, so the pixel counts reflect the drawn text and
 * outline.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StrokeTextViewTest {

    /** Counts the pixels of each colour in blue text drawn with the given stroke attributes. */
    private fun render(color: String?, width: String?): Map<Int, Int> {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px")
        if (color != null) attrs.addAttribute(R.attr.strokeColor, color)
        if (width != null) attrs.addAttribute(R.attr.strokeWidth, width)
        val view = StrokeTextView(RuntimeEnvironment.getApplication(), attrs.build())
        view.text = "HHH"
        view.setTextColor(Color.BLUE)
        // An unspecified size lets the view measure to fit "HHH" at 40px.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return pixels(view)
    }

    private fun pixels(view: View): Map<Int, Int> {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Builds a histogram keyed by exact ARGB value, so colour counts compare only fully
        // matching pixels.
        return pixels.toList().groupingBy { it }.eachCount()
    }

    @Test
    fun drawsTheStrokeFromAttributesOrWhiteTwoByDefault() {
        val plain = render(null, null)
        val red = render("#FF0000", "8px")
        val thin = render("#FF0000", "2px")
        // With no attributes the outline is still drawn in white.
        assertTrue((plain[Color.WHITE] ?: 0) > 0)
        assertEquals(0, red[Color.WHITE] ?: 0)
        // The number of white pixels by default equals the number of red pixels at 2px. So the
        // default width draws the same area as 2px, and only the colour differs.
        assertEquals(plain[Color.WHITE], thin[Color.RED])
        // An 8px stroke covers more than twice as many pixels as a 2px one, so the width attribute
        // is honoured. The blue fill also stays visible under the default outline.
        assertTrue(red.getValue(Color.RED) > 2 * thin.getValue(Color.RED))
        assertTrue(plain.getValue(Color.BLUE) > 0)
    }

    @Test
    fun outlineFollowsTextSetOnAFixedSizeView() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px").build()
        val view = StrokeTextView(RuntimeEnvironment.getApplication(), attrs)
        view.layoutParams = ViewGroup.LayoutParams(200, 60)
        view.text = "HHH"
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 60)
        // With an exact size, changing the text does not request a new layout, yet the next draw
        // already leaves every pixel transparent. So the outline is drawn from the current text
        // rather than from the old "HHH".
        view.text = ""
        assertFalse(view.isLayoutRequested)
        assertEquals(setOf(0), pixels(view).keys)
    }
}
