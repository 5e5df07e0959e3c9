package com.cyrino.repostvideos

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherOpensSettingsWithRowsAndVersion() {
        assertEquals(
            listOf("Back", "Notifications", "Language", "Rate us", "Clear cache", "0 B", "Privacy policy",
                "How to download", "Version 1.0.1 (2)"),
            AppStart.launch()
        )
    }
}
