package com.android.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The image view the app's layouts use for avatars.
 */
open class RadiusImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
