package com.sm.bpdzz.core.utils.image

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.android.base.util.LogUtils
import com.android.base.util.SchedulerProvider
import java.net.URL

object ImageLoader {
    /**
     * Fetches and decodes the image off the main thread, then shows it in the view; a failed
     * load leaves the view as it was.
     */
    fun loadImage(context: Context, url: String?, imageView: ImageView, centerCrop: Boolean) {
        // A null or empty URL leaves the view unchanged.
        if (url.isNullOrEmpty()) return
        // The fetch and decode stay off the main thread.
        SchedulerProvider.background().scheduleDirect {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // The view is touched only on the main thread.
                Handler(Looper.getMainLooper()).post {
                    // Without centerCrop, the view keeps its own scale type.
                    if (centerCrop) imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                // A failed fetch is only logged, and the view is left as it was.
                LogUtils.log("ImageLoader ", url, " ", e)
            }
        }
    }
}
