package com.android.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView as AndroidxRecyclerView

/**
 * The list view the app's layouts use.
 */
open class RecyclerView(context: Context, attrs: AttributeSet?) : AndroidxRecyclerView(context, attrs)
