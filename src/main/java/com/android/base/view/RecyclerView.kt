package com.android.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView as AndroidxRecyclerView

/**
 * The list view the app's layouts use.
 */
open class RecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AndroidxRecyclerView(context, attrs, defStyleAttr)
