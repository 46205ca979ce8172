package com.sm.popup.views.dialogfragment.busView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sm.bpdzz.views.dialogfragment.base.PopupContent
import com.sm.bpdzz.views.dialogfragment.base.PopupListener
import com.sm.bpdzz.views.dialogfragment.base.PopupView

/**
 * Wraps a PopupView: the wrapped view builds the frame, shows and hides it; subclasses fill the
 * frame's content stub and hand the inflated view to the content.
 */
abstract class BasePopupView(private val popView: PopupView) : PopupView {

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        content: PopupContent?
    ): View {
        // Building, showing and hiding all pass straight to the wrapped view with the same
        // arguments.
        return popView.createView(inflater, container, content)
    }

    override fun show(context: Context?, code: Int, bWithOth: Boolean) {
        popView.show(context, code, bWithOth)
    }

    override fun hide(context: Context?, code: Int, bWithOth: Boolean, listener: PopupListener) {
        popView.hide(context, code, bWithOth, listener)
    }

    /**
     * A null content skips binding, and a null view is handed to bindView as is.
     */
    protected fun bindContent(content: PopupContent?, view: View?) {
        content?.bindView(view)
    }

    /**
     * May be null.
     */
    abstract fun getInflatedView(): View?
}
