/*
 * Shows a download-progress panel as an overlay added directly to the activity's WindowManager,
 * anchored to the bottom of the screen. The constructor inflates the layout once through setupView
 * and caches its child views. show adds the panel and dismiss removes it, and the isVisible flag
 * pairs those two calls so the view is not added twice or removed when absent. setProgress,
 * updateAppName, updateVersionText and loadIcon only write into the cached children, so they work
 * whether or not the panel is showing. A click on the tv_telephone view dismisses it.
 */
package com.sm.bpdzz.views.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.base.application.BaseApp
import com.android.base.utils.SpanBuilder
import com.gyf.immersionbar.ImmersionBar
import com.sm.bpdzz.R
import com.sm.bpdzz.core.utils.image.ImageLoader

import java.util.Locale

class DownloadProgressDialog(private val activity: Activity) : View.OnClickListener {
    private var windowLayout: RelativeLayout? = null
    private val windowManager: WindowManager = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
    private var isVisible = false
    private var titleTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var percentTextView: TextView? = null
    private var iconImageView: ImageView? = null

    /**
     * Not-touch-modal plus not-focusable lets touches outside the panel, and key input, reach the
     * activity beneath. BOTTOM gravity with MATCH_PARENT width stretches the panel along the
     * bottom edge.
     */
    private val layoutParams = WindowManager.LayoutParams().also { params ->
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.format = PixelFormat.TRANSLUCENT
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    init {
        setupView()
    }

    /**
     * Inflating with a null parent drops the root's own layout params, so the window's
     * layoutParams decide its size. The null check makes the method idempotent: show calls it
     * again and gets the same cached layout.
     */
    private fun setupView(): View? {
        if (windowLayout == null) {
            windowLayout = LayoutInflater.from(activity)
                .inflate(R.layout.layout_dialog_download_progress, null) as RelativeLayout
            
            titleTextView = windowLayout?.findViewById(R.id.tv_title)
            progressBar = windowLayout?.findViewById(R.id.pro_updata)
            percentTextView = windowLayout?.findViewById(R.id.txt_pro)
            iconImageView = windowLayout?.findViewById(com.kwad.sdk.R.id.icon)

            windowLayout!!.findViewById<ImageView>(R.id.tv_telephone).setOnClickListener(this)
            
            val hasNavigationBar = ImmersionBar.hasNavigationBar(activity)
            val isNavigationBarAtBottom = ImmersionBar.isNavigationAtBottom(activity)
            val navigationBarHeight = ImmersionBar.getNavigationBarHeight(activity)
            
            // When the navigation bar sits at the bottom, bottom padding equal to its height keeps
            // the content above it. A side bar or no bar leaves the padding at zero.
            if (hasNavigationBar && isNavigationBarAtBottom) {
                windowLayout?.setPadding(0, 0, 0, navigationBarHeight)
            }
        }
        return windowLayout
    }

    fun dismiss() {
        if (isVisible && windowLayout != null) {
            // removeView throws IllegalArgumentException if the view is not attached to this
            // window manager. The exception is logged and the flag is still reset, so a later show
            // can add the view again.
            try {
                windowManager.removeView(windowLayout)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            isVisible = false
        }
    }

    fun setProgress(percentage: Int) {
        progressBar?.progress = percentage
        // For 42 this gives "42%", because the doubled percent sign is a literal. The value is not
        // clamped here, but ProgressBar bounds the bar itself to its range.
        percentTextView?.text = String.format(Locale.CHINA, "%d%%", percentage)
    }

    fun updateAppName(appName: String) {
        titleTextView?.let {
            // Colours characters 0 to 5, which cover the four-character prefix and its colon but
            // not the app name.
            val highlightedText = SpanBuilder.from("正在下载: $appName")
                .setForegroundColor(Color.parseColor("#FF5645"), 0, 5)
                .build()
            it.text = highlightedText
        }
    }

    fun loadIcon(iconUrl: String?) {
        iconImageView?.let {
            ImageLoader.loadImage(activity, iconUrl, it, false)
        }
    }

    fun updateVersionText(version: String?) {
        titleTextView?.let {
            // Joins the prefix, the application's name string and the version. Kotlin string
            // concatenation turns a null version into the text "null".
            val highlightedText = SpanBuilder.from(
                "正在下载：" + BaseApp.instance().getString(com.qq.e.R.string.app_name) + version +
                "版本"
            )
                .setForegroundColor(Color.parseColor("#FF5645"), 0, 5)
                .build()
            it.text = highlightedText
        }
    }

    fun show(): DownloadProgressDialog {
        try {
            if (!isVisible) {
                try {
                    // isVisible is set only once addView succeeds, so a later show tries again.
                    windowManager.addView(setupView(), layoutParams)
                    isVisible = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning this lets a caller chain an update straight after show.
        return this
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_telephone) {
            dismiss()
        }
    }
}
