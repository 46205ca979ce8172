/*
 * Builds an image popup. The base view creates the frame, and this class inflates the fixed
 * image_layout into its contentViewStub. The inflated view is made clickable so that taps inside
 * it do not reach the frame behind it. Content and the inflated view then go to bindContent, and
 * getInflatedView returns null until createView has run.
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

class ImageBusView(popView: PopupView) : BasePopupView(popView) {
    private var inflatedView: View? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        content: PopupContent?
    ): View {
        val view = super.createView(inflater, container, content)
        val viewStub = ViewUtil.findView<ViewStub>(view, R.id.contentViewStub)
        viewStub.layoutResource = R.layout.image_layout
        inflatedView = viewStub.inflate()
        inflatedView?.isClickable = true
        bindContent(content, getInflatedView())
        return view
    }

    override fun getInflatedView(): View? {
        return inflatedView
    }


}
