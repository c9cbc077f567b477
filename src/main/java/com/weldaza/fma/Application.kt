package com.weldaza.fma

import com.weldaza.fma.di.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** The app's Application: starts Koin with the app's modules. */
class Application : android.app.Application() {
    /** The app's current settings (the selected location). */
    val settings = AppSettings()

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@Application)
            modules(appModules)
        }
    }

    companion object {
        lateinit var instance: Application
    }
}
