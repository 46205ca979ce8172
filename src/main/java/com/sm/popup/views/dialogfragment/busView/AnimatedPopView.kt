/*
 * Implements PopupView with slide-up and slide-down animations on an inner content container.
 * createView inflates the frame, keeps the container for later, and makes a tap on the frame
 * dismiss cancelable content. show and hide then animate that container, so they do nothing before
 * createView has run, and hide reports completion through onHidden only after its animation ends.
 */
package com.sm.popup.views.dialogfragment.busView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.android.base.utils.ViewUtil
import com.sm.bpdzz.R
import com.sm.bpdzz.views.dialogfragment.base.PopupContent
import com.sm.bpdzz.views.dialogfragment.base.PopupListener
import com.sm.bpdzz.views.dialogfragment.base.PopupView

class AnimatedPopView : PopupView {
    private var container: ViewGroup? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        content: PopupContent?
    ): View {
        val frame = inflater.inflate(R.layout.popup_layout, container, false)
        this.container = ViewUtil.findView<ViewGroup>(frame, R.id.content)
        val backgroundRes = content?.getBackgroundRes()
        // A null background from content leaves the layout's own background in place.
        if (backgroundRes != null) this.container?.setBackgroundResource(backgroundRes)
        frame.setOnClickListener { view -> handleOutsideClick(content, view) }
        return frame
    }

    override fun show(context: Context?, code: Int, bWithOth: Boolean) {
        if (container != null) {
            // A container hidden by an earlier hide is made visible again before it slides up.
            if (container!!.visibility == View.GONE) container!!.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_animation)
            container!!.startAnimation(animation)
        }
    }

    override fun hide(context: Context?, code: Int, bWithOth: Boolean, listener: PopupListener) {
        if (container != null) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_down_animation)
            container!!.startAnimation(animation)
            // startAnimation only schedules the animation for the next draw, so a listener set
            // just after it still receives onAnimationEnd.
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    container!!.visibility = View.GONE
                    listener.onHidden()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    companion object {
        private fun handleOutsideClick(content: PopupContent?, view: View) {
            if (content != null && content.isCancelable()) content.dismiss()
        }
    }
}
