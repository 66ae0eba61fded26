package kz.mirevel.bureau

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kz.mirevel.bureau.core.CrashlyticsLoggerHandler
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.di.apiModule
import kz.mirevel.bureau.di.applicationModule
import kz.mirevel.bureau.di.interactorModule
import kz.mirevel.bureau.di.viewModelModule
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import pl.brightinventions.slf4android.LoggerConfiguration

class SApplication : Application() {

    private val logger: Logger = LoggerFactory.getLogger(javaClass.simpleName)

    private val userInteractor: UserInteractor by inject()
    private val settingsInteractor: SettingsInteractor by inject()

    /**
     * Order matters. Logging is set up first so that anything logged while Koin starts already
     * goes to the right handler. Koin must start before initFirebase and initUrl, because the two
     * `by inject()` fields resolve lazily on first access and would fail if no Koin context
     * existed.
     */
    override fun onCreate() {
        super.onCreate()

        // We want to drop logs to Crashlytics
        // only on production environment
        if (BuildUtils.isRelease()) {
            LoggerConfiguration.configuration()
                .removeRootLogcatHandler()
                .addHandlerToRootLogger(CrashlyticsLoggerHandler())
        }

        startKoin {
            androidContext(this@SApplication)
            modules(applicationModule, interactorModule, apiModule, viewModelModule)
        }

        // The URL comes first: initFirebase creates UserInteractor, which starts loading the profile.
        BaseUrlProvider.initUrl(settingsInteractor)
        initFirebase()
    }

    /**
     * Any failure here is logged and swallowed so app startup continues without the custom key.
     * Crash reports tell whether a user was signed in, never the user's token.
     */
    private fun initFirebase() {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("authorized", userInteractor.isAuthorized())
        } catch (e: Exception) {
            logger.error(e.message)
        }
    }
}
