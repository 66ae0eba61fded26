package kz.mirevel.bureau.support

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.VisibleOptionsReloader
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.di.apiModule
import kz.mirevel.bureau.di.applicationModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import stubserver.StubServer

/**
 * A fresh stub server on a free port for each test, and the app's Koin graph pointed at it the
 * way the login screen does (the SERVER setting). Firebase is started as its init provider would
 * on a device, which Robolectric does not run.
 */
object StubBackend {
    private var current: StubServer? = null

    val server: StubServer get() = current!!

    private val settingsModule = module {
        single { FlowSettingsInteractor(get(), get()) } bind SettingsInteractor::class
        single { VisibleOptionsReloader(get()) }
    }

    fun start(vararg modules: Module): Koin {
        current?.stop()
        current = StubServer.start(0, StubServer.DEFAULT_SMS_CODE)
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        stopKoin()
        val koin = startKoin {
            androidContext(context)
            modules(listOf(applicationModule, settingsModule, apiModule) + modules)
        }.koin
        koin.get<SettingsInteractor>().setSettings(Settings.SERVER, server.url())
        BaseUrlProvider.initUrl(koin.get())
        return koin
    }

    fun stop() {
        stopKoin()
        current?.stop()
        current = null
    }
}
