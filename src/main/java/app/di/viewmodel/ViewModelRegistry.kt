/*
 * Koin modules that register view models and a shared data layer. Definitions lists both modules
 * so they can be loaded together.
 */
package app.di.viewmodel

import app.data.FeedbackRepository
import app.data.SessionRepository
import app.data.source.DataSource
import com.mc.wifi.onedot.viewmodel.FeedbackViewModel
import com.mc.wifi.onedot.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val vmModule = module {
    // The get() calls resolve constructor arguments from the definitions Koin has loaded.
    viewModel {
        FeedbackViewModel(get())
    }
    viewModel { MainViewModel(get()) }
}
val dataModule = module {
    // A single definition builds one instance, which every get() then shares.
    single { DataSource() }
    single { FeedbackRepository(get()) }
    single { SessionRepository(get()) }
}

val definitions = listOf(vmModule, dataModule)
