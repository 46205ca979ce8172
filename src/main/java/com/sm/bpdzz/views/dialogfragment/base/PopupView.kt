package com.sm.bpdzz.views.dialogfragment.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A popup's frame: builds its view for a content, then shows and hides it.
 */
interface PopupView {
    /**
     * content may be null.
     */
    fun createView(inflater: LayoutInflater, container: ViewGroup?, content: PopupContent?): View

    fun show(context: Context?, code: Int, bWithOth: Boolean)

    fun hide(context: Context?, code: Int, bWithOth: Boolean, listener: PopupListener)
}
