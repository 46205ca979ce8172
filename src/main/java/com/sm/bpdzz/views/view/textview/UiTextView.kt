package com.sm.bpdzz.views.view.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text view the app's layouts use.
 */
open class UiTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
