package kz.mirevel.bureau.support

import android.content.Context
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.di.apiModule
import kz.mirevel.bureau.di.applicationModule
import kz.mirevel.bureau.di.interactorModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.robolectric.shadows.ShadowLooper
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import stubserver.StubServer

/**
 * A fresh stub server on a free port for each test, and the app's Koin graph pointed at it the
 * way the login screen does (the SERVER setting). Firebase is started as its init provider would
 * on a device, which Robolectric does not run.
 */
object StubBackend {
    private var current: StubServer? = null

    val server: StubServer get() = current!!

    fun start(vararg modules: Module): Koin {
        forgetFileProviderRoots()
        followTheCurrentKoinInCompose()
        current?.stop()
        current = StubServer.start(0, StubServer.DEFAULT_SMS_CODE)
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        stopKoin()
        val koin = startKoin {
            androidContext(context)
            modules(listOf(applicationModule, interactorModule, apiModule) + modules)
        }.koin
        koin.get<SettingsInteractor>().setSettings(Settings.SERVER, server.url())
        BaseUrlProvider.initUrl(koin.get())
        this.koin = koin
        return koin
    }

    lateinit var koin: Koin
        private set

    /**
     * Logs in as the login screen does: authorize, hand the tokens on, and wait until the profile
     * that this starts loading is stored (its last step runs on the main looper).
     */
    fun logIn(phone: String, password: String): AuthModelApi {
        // Created first, as the app does at start, so its own first profile load is not racing.
        val userInteractor = koin.get<UserInteractor>()
        val auth = runBlocking { koin.get<UserService>().auth(phone, password) }
        userInteractor.onAuthDataReceived(auth)
        waitFor { koin.get<SettingsInteractor>().getSetting(Settings.USER_PROFILE).id == auth.userId }
        return auth
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    fun stop() {
        stopKoin()
        current?.stop()
        current = null
    }
}

/**
 * FileProvider keeps the roots that it read for an authority in a static map, for the life of the
 * process; each Robolectric test has a data directory of its own, so they are read anew.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}
