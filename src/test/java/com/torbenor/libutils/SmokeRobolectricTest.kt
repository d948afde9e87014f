package com.torbenor.libutils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeRobolectricTest {
    @Test
    fun resources() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("Dronoblade", app.getString(com.torbenor.dronoblade_android.R.string.app_name))
    }
}
