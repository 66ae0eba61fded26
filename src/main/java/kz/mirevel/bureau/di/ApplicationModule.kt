/*
 * Koin module of app-wide singletons: a Kotlin-aware Jackson mapper, private shared preferences,
 * an Unauthorizer, and a WorkManager built around a Koin-backed worker factory.
 */
package kz.mirevel.bureau.di

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.util.TimeZone
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.core.workmanager.KoinWorkerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val applicationModule = module {
    single {
        ObjectMapper().registerKotlinModule().also {
            // Dates are formatted and parsed in the device's default time zone rather than
            // Jackson's UTC default.
            it.setTimeZone(TimeZone.getDefault())
        }
    }
    single<SharedPreferences> {
        androidContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
    }
    single { Unauthorizer(androidContext(), get<SettingsInteractor>()) }
    single<WorkManager> {
        val config: Configuration = Configuration.Builder()
            .setWorkerFactory(get<WorkerFactory>())
            .setMinimumLoggingLevel(Log.DEBUG)
            .build()
        // Initializes WorkManager with this config, which runs once because the definition is a
        // single, then fetches the instance; initialize throws if WorkManager was already
        // initialized.
        WorkManager.initialize(androidContext(), config)
        WorkManager.getInstance(androidContext())
    }
    single<WorkerFactory> { KoinWorkerFactory() }
}
