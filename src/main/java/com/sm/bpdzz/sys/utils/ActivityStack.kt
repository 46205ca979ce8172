package com.sm.bpdzz.sys.utils

import android.app.Activity

/**
 * The app's screens that are alive, in the order they were created.
 */
class ActivityStack private constructor() {
    private val stack = mutableListOf<Activity>()

    /**
     * This is the live list itself, not a copy, so readers see later adds and removes.
     */
    val activities: List<Activity>
        get() = stack

    fun addActivity(activity: Activity) {
        // Adding the same activity twice keeps two entries, and removeActivity drops one entry per
        // call.
        stack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        stack.remove(activity)
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack {
            return instance
        }
    }
}
