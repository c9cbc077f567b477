package com.weldaza.fma

import com.weldaza.fma.core.domain.interactor.ReportForcedLogoutEvents
import com.weldaza.fma.di.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import credentials.CredentialsManager

/** The app's Application: starts Koin with the app's modules and the forced-logout reporting. */
class Application : android.app.Application() {
    val credentialsManager: CredentialsManager get() = CredentialsManager.getInstance(this)

    /** The app's current settings (the selected location). */
    val settings = AppSettings()

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@Application)
            modules(appModules)
        }.koin.get<ReportForcedLogoutEvents>().invoke(Unit)
    }

    companion object {
        lateinit var instance: Application
        val context: android.content.Context get() = instance

        fun get(): Application = instance
        fun appContext(): android.content.Context = instance
    }
}
