package com.sm.bpdzz.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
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
    private val parent = FrameLayout(activity)

    /** Every public field holds a view of the root's tree (or a nested binding whose root is one). */
    private fun assertFieldsInTree(binding: ViewBinding) {
        val root = binding.root
        val fields = binding.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }
        assertTrue(fields.isNotEmpty())
        for (field in fields) {
            var view = field.get(binding)
            if (view is ViewBinding) view = view.root
            var inTree = view as View
            while (inTree !== root) inTree = inTree.parent as View
        }
    }

    @Test
    fun inflateAndBindReturnTheLayoutsViews() {
        val home = HomeIncomeBinding.inflate(inflater, parent, true)
        assertSame(parent, home.root.parent)
        assertEquals(R.id.home_title_text, home.titleText.id)
        val bar = LayoutActionBarBinding.inflate(inflater, null, false)
        assertSame(bar.root, bar.backLayout)
        assertEquals(R.id.menu_layout, bar.menuLayout.id)
        val index = IncomeIndexBinding.inflate(inflater, null, false)
        assertEquals(R.id.action_bar, index.actionBar.id)
        val ads = LayoutBusAdsBinding.inflate(inflater, null, false)
        assertEquals(R.id.top_ad_container, ads.topAdContainer.root.id)
        val first = FragmentFirstOpenBinding.bind(inflater.inflate(R.layout.fragment_first_open, null))
        val invite = LayoutInviteDesBinding.bind(inflater.inflate(R.layout.layout_invite_des, null))
        assertEquals(R.id.invite_title_text, invite.inviteTitleText.id)
        for (binding in listOf(home, bar, index, ads, first, invite)) assertFieldsInTree(binding)
    }

    @Test
    fun bindNamesTheMissingView() {
        val cases = listOf<Triple<Int, Int, (View) -> Unit>>(
            Triple(R.layout.layout_invite_des, R.id.invite_title_text, { LayoutInviteDesBinding.bind(it) }),
            Triple(R.layout.home_income, R.id.home_footer_text, { HomeIncomeBinding.bind(it) }),
            Triple(R.layout.income_index, R.id.top_divider, { IncomeIndexBinding.bind(it) }),
            Triple(R.layout.layout_bus_ads, R.id.secondary_button, { LayoutBusAdsBinding.bind(it) }),
            Triple(R.layout.fragment_first_open, R.id.action_text, { FragmentFirstOpenBinding.bind(it) })
        )
        for ((layout, id, bind) in cases) {
            val root = inflater.inflate(layout, null)
            val missing = root.findViewById<View>(id)
            (missing.parent as ViewGroup).removeView(missing)
            try {
                bind(root)
                fail()
            } catch (e: NullPointerException) {
                assertEquals("Missing required view with ID: " + activity.resources.getResourceName(id), e.message)
            }
        }
    }
}
