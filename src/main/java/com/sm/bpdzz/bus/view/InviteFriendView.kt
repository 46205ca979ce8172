package com.sm.bpdzz.bus.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The home screen's invite-a-friend area.
 */
class InviteFriendView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
