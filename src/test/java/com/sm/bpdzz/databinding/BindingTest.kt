/*
 * Checks the generated view binding classes against real layouts inflated under Robolectric. One
 * test inflates HomeIncomeBinding into a parent and checks that each public instance field holds a
 * view from the binding's own root tree. The other removes a required view and checks that bind()
 * fails with a NullPointerException naming that view's resource.
 */
package com.sm.bpdzz.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sm.bpdzz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val inflater = LayoutInflater.from(activity)
    /**
     * The parent is never shown; it only gives inflate something to attach to.
     */
    private val parent = FrameLayout(activity)

    @Test
    fun inflateAndBindReturnTheLayoutsViews() {
        // Passing true attaches the new root to parent, which the next assertion checks.
        val home = HomeIncomeBinding.inflate(inflater, parent, true)
        assertSame(parent, home.root.parent)
        assertEquals(R.id.home_title_text, home.titleText.id)
        // Every public field holds a view of the root's tree.
        val fields = home.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }
        assertTrue(fields.isNotEmpty())
        for (field in fields) {
            // Walks up the parents until it reaches the root. A field outside the tree reaches a
            // null parent, and the cast then throws and fails the test.
            var inTree = field.get(home) as View
            while (inTree !== home.root) inTree = inTree.parent as View
        }
    }

    @Test
    fun bindNamesTheMissingView() {
        // Inflating with no parent gives a detached tree, so removing a child changes only this
        // copy.
        val root = inflater.inflate(R.layout.layout_invite_des, null)
        val missing = root.findViewById<View>(R.id.invite_title_text)
        (missing.parent as ViewGroup).removeView(missing)
        try {
            LayoutInviteDesBinding.bind(root)
            fail()
        } catch (e: NullPointerException) {
            // The message names the view by its full resource name from getResourceName, not by
            // its numeric ID.
            assertEquals("Missing required view with ID: " + activity.resources.getResourceName(R.id.invite_title_text), e.message)
        }
    }
}
