/*
 * Uses AppTest's Robolectric run, whose Application starts Koin, to resolve both view models from
 * the global Koin. It checks that the feedback and session repositories hold the same dataSource
 * object; assertSame compares identity, not equality.
 */
package app.di.viewmodel

import app.data.FeedbackRepository
import app.data.SessionRepository
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.viewmodel.FeedbackViewModel
import com.mc.wifi.onedot.viewmodel.MainViewModel
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.GlobalContext

class DefinitionsTest : AppTest() {
    @Test
    fun theStartedAppResolvesBothViewModelsOverOneDataSource() {
        val koin = GlobalContext.get()
        assertNotNull(koin.get<FeedbackViewModel>())
        assertNotNull(koin.get<MainViewModel>())
        assertSame(koin.get<FeedbackRepository>().dataSource, koin.get<SessionRepository>().dataSource)
    }
}
