/*
 * Sets the companion's context and instance first in onCreate, then starts Koin with the
 * definitions modules. The other helpers read context from here.
 */
package com.mc.wifi.onedot.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import app.di.viewmodel.definitions
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class YDTMyApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        private lateinit var instance: YDTMyApplication

        fun getInstance(): YDTMyApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Both fields are lateinit. Reading them before this point throws
        // UninitializedPropertyAccessException.
        instance = this
        context = applicationContext
        startKoin {
            androidContext(this@YDTMyApplication)
            modules(definitions)
        }
    }
}
