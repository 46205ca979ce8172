package com.sm.bpdzz.views.dialogfragment.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sm.bpdzz.views.dialogfragment.model.PopConfig

/**
 * What a popup shows through its PopupView: the layout an action popup inflates, the binding of the
 * inflated view, the background and the config. show puts the frame over parent; dismiss hides it
 * and then removes it.
 */
open class PopupContent(
    private val popup: PopupView,
    private val layoutId: Int = 0,
    private val config: PopConfig? = null,
    private val backgroundRes: Int? = null
) : PopupListener {
    private var frame: View? = null

    fun show(parent: ViewGroup) {
        val view = popup.createView(LayoutInflater.from(parent.context), parent, this)
        frame = view
        parent.addView(view)
        popup.show(parent.context, 0, false)
    }

    fun getLayoutId(): Int = layoutId

    /** Fills the inflated content view; plain content has nothing to fill. */
    open fun bindView(view: View?) {}

    fun getBackgroundRes(): Int? = backgroundRes

    // A touch outside the content dismisses as the config says; without a config it does.
    fun isCancelable(): Boolean = config?.isDismissOnTouch ?: true

    fun getConfig(): PopConfig? = config

    fun dismiss() {
        popup.hide(frame?.context, 0, false, this)
    }

    override fun onHidden() {
        (frame?.parent as? ViewGroup)?.removeView(frame)
    }
}
