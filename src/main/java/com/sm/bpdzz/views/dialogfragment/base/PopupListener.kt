package com.sm.bpdzz.views.dialogfragment.base

/**
 * PopupContent implements this and passes itself to PopupView.hide.
 */
interface PopupListener {
    /** Called once a popup has finished hiding. */
    fun onHidden()
}
