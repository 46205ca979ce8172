package com.sm.bpdzz.views.dialogfragment.base

import android.view.View
import com.android.base.application.BaseApp
import com.sm.bpdzz.views.dialogfragment.model.PopConfig

/**
 * What a popup shows through its PopupView: the layout an action popup inflates, the binding of the
 * inflated view and the config. dismiss hides the popup.
 */
open class PopupContent(
    private val popup: PopupView,
    private val layoutId: Int = 0,
    private val config: PopConfig? = null
) : PopupListener {
    /**
     * 0 when no layout was given.
     */
    fun getLayoutId(): Int = layoutId

    /** Fills the inflated content view; plain content has nothing to fill. */
    open fun bindView(view: View?) {}

    /** None: the popup layout's own background stays. */
    fun getBackgroundRes(): Int? = null

    // A touch outside the content dismisses as the config says; without a config it does.
    fun isCancelable(): Boolean = config?.isDismissOnTouch ?: true

    fun getConfig(): PopConfig? = config

    fun dismiss() {
        // Hides through the application context with code 0 and false. It passes itself as the
        // listener, so onHidden reaches this content.
        popup.hide(BaseApp.instance(), 0, false, this)
    }

    override fun onHidden() {}
}
