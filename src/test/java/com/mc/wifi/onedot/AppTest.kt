package com.mc.wifi.onedot

import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric makes a new Application (which starts Koin) for every test; Koin's global context
 * outlives it, so each test stops it again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun stopAppKoin() {
        stopKoin()
    }
}
