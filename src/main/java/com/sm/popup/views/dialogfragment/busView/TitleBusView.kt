/*
 * Builds a popup with a header. The base view creates the frame, action_header_top_layout is
 * inflated into its contentViewStub, and the result is bound through bindContent. It then gets a
 * title from the content's PopConfig.
 */
package com.sm.popup.views.dialogfragment.busView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.android.base.helper.TextHelper as TextUtil
import com.android.base.utils.ViewUtil
import com.sm.bpdzz.R
import com.sm.bpdzz.views.dialogfragment.base.PopupContent
import com.sm.bpdzz.views.dialogfragment.base.PopupView

class TitleBusView(popView: PopupView) : BasePopupView(popView) {
    private var inflatedView: View? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        content: PopupContent?
    ): View {
        val view = super.createView(inflater, container, content)
        val viewStub = ViewUtil.findView<ViewStub>(view, R.id.contentViewStub)
        viewStub.layoutResource = R.layout.action_header_top_layout
        inflatedView = viewStub.inflate()

        inflatedView?.isClickable = true

        bindContent(content, inflatedView)
        bindTitle(content)
        return view
    }

    private fun bindTitle(content: PopupContent?) {
        // Runs after inflation because it searches getInflatedView(). If the TextView is found,
        // content must be non-null, and a missing config or empty title sends the view to
        // ViewUtil.gone instead of setting text.
        val titleView = ViewUtil.findView<TextView>(getInflatedView(), com.kwad.sdk.R.id.title)
        titleView?.let {
            val popConfig = content!!.getConfig()
            if (popConfig != null && TextUtil.isNotEmpty(popConfig.title)) it.text =
                popConfig.title else ViewUtil.gone(it)
        }
    }

    override fun getInflatedView(): View? {
        return inflatedView
    }
}
