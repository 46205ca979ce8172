package com.android.base.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical LinearLayoutManager that subclasses extend; the context may be null.
 */
open class CHLinearLayoutManager(context: Context?) : LinearLayoutManager(context)
