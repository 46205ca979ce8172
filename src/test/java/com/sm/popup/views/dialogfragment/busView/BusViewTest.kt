/*
 * Exercises the popup content views ActionBusView, ImageBusView and TitleBusView, each wrapping an
 * AnimatedPopView, inside a real activity's content frame. show() follows the popup's own order of
 * calls: createView builds the frame, the frame is added over the parent, then show() starts the
 * enter animation. startY reads a Y translation from an animation at its start time, which shows
 * whether the content slides in from below. The tests check the inflated stub content, the slide
 * up and down, the hidden state and listener call after hide, dismissing on an outside touch, and
 * the title's visibility.
 */
package com.sm.popup.views.dialogfragment.busView

import android.app.Activity
import android.graphics.Matrix
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sm.bpdzz.R
import com.sm.bpdzz.views.dialogfragment.base.PopupContent
import com.sm.bpdzz.views.dialogfragment.base.PopupListener
import com.sm.bpdzz.views.dialogfragment.base.PopupView
import com.sm.bpdzz.views.dialogfragment.model.PopConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BusViewTest {
    private val parent: FrameLayout =
        Robolectric.buildActivity(Activity::class.java).setup().get().findViewById(android.R.id.content)

    /**
     * One second of looper time lets show and hide animations and any posted work finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Records the view passed to bindView so a test can check which view was bound.
     */
    private class Content(popup: PopupView, layoutId: Int = 0, config: PopConfig? = null) :
        PopupContent(popup, layoutId, config) {
        var bound: View? = null
        override fun bindView(view: View?) {
            bound = view
        }
    }

    /** Shows content as the popup's own calls do: the popup's frame is made, put over parent and shown. */
    private fun show(popup: PopupView, content: PopupContent): View {
        // createView must come before show, because show animates the R.id.content container
        // inside this frame.
        val frame = popup.createView(LayoutInflater.from(parent.context), parent, content)
        parent.addView(frame)
        popup.show(parent.context, 0, false)
        return frame
    }

    /** The Y offset a started animation gives at its start. */
    private fun startY(animation: Animation, view: View): Float {
        // The animation must be initialized with sizes before getTransformation, so that offsets
        // given relative to a size resolve to pixels.
        animation.initialize(view.width, view.height, parent.width, parent.height)
        val t = Transformation()
        // Asking at startTime gives the first frame's transform, whose Y translation is read from
        // the matrix.
        animation.getTransformation(animation.startTime, t)
        return FloatArray(9).also { t.matrix.getValues(it) }[Matrix.MTRANS_Y]
    }

    @Test
    fun busViewsFillTheStubAndSlideUp() {
        val cases = listOf(
            ActionBusView(AnimatedPopView()) to R.layout.layout_invite_des,
            ImageBusView(AnimatedPopView()) to 0,
            TitleBusView(AnimatedPopView()) to 0
        )
        for ((popup, layout) in cases) {
            val content = Content(popup, layout, PopConfig.Builder().setTitle("Hi").build())
            val container = show(popup, content).findViewById<ViewGroup>(R.id.content)
            // The stub content is the direct child of the content container and is clickable. That
            // is presumably so touches on the content itself do not reach the outside-dismiss
            // handling.
            val inflated = popup.getInflatedView()!!
            assertSame(container, inflated.parent)
            assertTrue(inflated.isClickable)
            val animation = container.animation
            idle()
            // A positive starting Y means the content enters from below and slides up.
            assertTrue(startY(animation, container) > 0)
            // TitleBusView is excluded because it does not hand its view to bindView, while the
            // other two do. ImageBusView's stub becomes an ImageView.
            if (popup !is TitleBusView) assertSame(inflated, content.bound)
            if (popup is ImageBusView) assertTrue(inflated is ImageView)
        }
    }

    @Test
    fun hideSlidesDownHidesTheContentAndCallsTheListener() {
        val popup = ActionBusView(AnimatedPopView())
        show(popup, Content(popup, R.layout.layout_invite_des))
        idle()
        val container = popup.getInflatedView()!!.parent as View
        var hidden = 0
        popup.hide(parent.context, 0, false, object : PopupListener {
            override fun onHidden() {
                hidden++
            }
        })
        // The hide animation is read right away, and the listener has not been called until the
        // looper runs.
        val animation = container.animation
        assertEquals(0, hidden)
        idle()
        // The hide animation starts at Y 0, the resting place, and moves down from there. The
        // container ends up GONE and the listener is called once.
        assertEquals(0f, startY(animation, container))
        assertEquals(View.GONE, container.visibility)
        assertEquals(1, hidden)
    }

    @Test
    fun outsideTouchDismissesOnlyCancelableContent() {
        for (dismissOnTouch in listOf(true, false)) {
            val config = PopConfig.Builder().setDismissOnTouch(dismissOnTouch).build()
            val popup = ImageBusView(AnimatedPopView())
            val frame = show(popup, Content(popup, 0, config))
            idle()
            // A click on the frame outside the content hides the content only when dismissOnTouch
            // is true; otherwise it stays VISIBLE.
            frame.performClick()
            idle()
            assertEquals(if (dismissOnTouch) View.GONE else View.VISIBLE, frame.findViewById<View>(R.id.content).visibility)
        }
    }

    @Test
    fun titleBusViewShowsTheTitleOrHidesTheView() {
        for (title in listOf("Daily reward", "")) {
            val popup = TitleBusView(AnimatedPopView())
            show(popup, Content(popup, 0, PopConfig.Builder().setTitle(title).build()))
            val titleView = popup.getInflatedView()!!.findViewById<TextView>(R.id.title)
            // An empty title sets the title view to GONE, while a non-empty one shows that text.
            assertEquals(if (title.isEmpty()) View.GONE else View.VISIBLE, titleView.visibility)
            if (title.isNotEmpty()) assertEquals(title, titleView.text.toString())
        }
    }
}
