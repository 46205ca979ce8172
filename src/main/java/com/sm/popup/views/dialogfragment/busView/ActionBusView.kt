/*
 * Builds a popup body in three steps: the base view creates the frame, the content's own layout is
 * inflated into the frame's contentViewStub, and the inflated view is passed to content.bindView.
 */
package com.sm.popup.views.dialogfragment.busView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.android.base.utils.ViewUtil
import com.sm.bpdzz.R
import com.sm.bpdzz.views.dialogfragment.base.PopupContent
import com.sm.bpdzz.views.dialogfragment.base.PopupView

class ActionBusView(popView: PopupView) : BasePopupView(popView) {
    private var inflatedView: View? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        content: PopupContent?
    ): View {
        val view = super.createView(inflater, container, content)
        val viewStub = ViewUtil.findView<ViewStub>(view, R.id.contentViewStub)
        // The layout must be set before inflate(), and content must be non-null here or !! throws;
        // a ViewStub can be inflated only once.
        viewStub.layoutResource = content!!.getLayoutId()
        inflatedView = viewStub.inflate()
        inflatedView?.isClickable = true
        content.bindView(getInflatedView())
        return view
    }

    override fun getInflatedView(): View? {
        return inflatedView
    }
}
