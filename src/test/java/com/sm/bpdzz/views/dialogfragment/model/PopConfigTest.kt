package com.sm.bpdzz.views.dialogfragment.model

import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopConfigTest {

    @Test
    fun roundTripsTitleAndDismissFlagButNotPadding() {
        val config = PopConfig.Builder().setTitle("Reward").setDismissOnTouch(false).setPadding(1, 2, 3, 4).build()
        assertArrayEquals(intArrayOf(1, 2, 3, 4), config.padding)
        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = PopConfig.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals("Reward", copy.title)
        assertFalse(copy.isDismissOnTouch)
        assertNull(copy.subtitle)
        assertNull(copy.padding)
    }
}
