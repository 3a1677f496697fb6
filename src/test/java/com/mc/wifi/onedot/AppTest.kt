package com.mc.wifi.onedot

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric makes a new Application (which starts Koin) for every test; Koin's global context
 * outlives it, so each test stops it again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun stopAppKoin() {
        stopKoin()
        // screens left undestroyed stay subscribed to the process-wide EventBus: each test gets a new one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Waits until the Wi-Fi tab's update check (its coroutine updateJob) has ended. */
    protected fun awaitUpdateCheck(activity: FragmentActivity) {
        val field = WifiYDTFragment::class.java.getDeclaredField("updateJob").apply { isAccessible = true }
        val deadline = System.currentTimeMillis() + 10_000
        var ended = false
        while (!ended && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = activity.supportFragmentManager.fragments.firstOrNull { it is WifiYDTFragment }
            ended = (fragment?.let { field.get(it) } as Job?)?.isCompleted == true
        }
        assertTrue("update check ended", ended)
    }
}
