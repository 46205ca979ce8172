/*
 * Holds a popup's settings: title, subtitle, a dismiss-on-touch flag and a four-value padding
 * array. Callers fill the nested Builder, and its build() passes the Builder to the private
 * constructor, which copies each getter's value. The object can also be written to a Parcel, and
 * CREATOR rebuilds it through the Parcel constructor from what writeToParcel wrote.
 */
package com.sm.bpdzz.views.dialogfragment.model

import android.os.Parcel
import android.os.Parcelable

class PopConfig : Parcelable {
    var title: String?
        private set
    var isDismissOnTouch: Boolean
        private set
    var subtitle: String?
        private set
    var padding: IntArray? = null
        private set

    private constructor(builder: Builder) {
        this.title = builder.getTitle()
        this.isDismissOnTouch = builder.isDismissOnTouch()
        this.subtitle = builder.getSubtitle()
        this.padding = builder.getPadding()
    }

    /**
     * Reads in the same order writeToParcel writes (string, byte, string), so changing one side
     * without the other shifts every later field.
     */
    protected constructor(`in`: Parcel) {
        title = `in`.readString()
        isDismissOnTouch = `in`.readByte().toInt() != 0
        subtitle = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((if (isDismissOnTouch) 1 else 0).toByte())
        dest.writeString(subtitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder {
        /**
         * Defaults are an empty title and dismissal on touch enabled, so build() with no setters
         * still gives a non-null title.
         */
        private var title: String = ""
        private var dismissOnTouch: Boolean = true
        private var subtitle: String? = null
        private var padding: IntArray? = null

        fun getTitle(): String {
            return title
        }

        fun isDismissOnTouch(): Boolean {
            return dismissOnTouch
        }

        fun getSubtitle(): String? {
            return subtitle
        }

        fun getPadding(): IntArray? {
            return padding
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setDismissOnTouch(dismissOnTouch: Boolean): Builder {
            this.dismissOnTouch = dismissOnTouch
            return this
        }

        fun setPadding(left: Int, right: Int, top: Int, bottom: Int): Builder {
            // Stored in left, right, top, bottom order, so readers must index it that way:
            // setPadding(8, 8, 4, 0) gives [8, 8, 4, 0], with top at index 2.
            this.padding = intArrayOf(left, right , top, bottom)
            return this
        }

        fun build(): PopConfig {
            return PopConfig(this)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopConfig> = object : Parcelable.Creator<PopConfig> {
            override fun createFromParcel(`in`: Parcel): PopConfig {
                return PopConfig(`in`)
            }

            override fun newArray(size: Int): Array<PopConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
