/*
 * Koin module that registers the app's interactors and the options reloader, each as one shared
 * instance.
 */
package kz.mirevel.bureau.di

import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.VisibleOptionsReloader
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

val interactorModule = module {
    // The bind also registers this instance under SettingsInteractor, so injecting either type
    // yields the same object.
    single { FlowSettingsInteractor(get(), get()) } bind SettingsInteractor::class
    // The application context comes from androidContext(), and the rest is resolved from other
    // modules.
    single { NotificationInteractor(androidContext(), get(), get()) }
    single { UserInteractor(androidContext(), get(), get(), get(), get()) }
    single { VisibleOptionsReloader(get()) }
}
