/*
 * Backs the registration screens by asking the backend for an SMS code and by checking a phone's
 * registration state on a server the user picks; checkState saves that server before calling the
 * backend and records it as recent only after the check returns.
 */
package kz.mirevel.bureau.screens.login.register

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.model.ApiMessage
import kz.mirevel.bureau.core.network.model.RegistrationStateEnum
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings

class RegistrationViewModel(
    private val userInteractor: UserInteractor,
    private val userService: UserService,
    private val settingsInteractor: SettingsInteractor
) : BaseViewModel() {

    suspend fun requestRegisterSmsCode(phone: String): ApiMessage {
        // The user enters the code that the SMS brings on the next screen.
        return userService.requestRegisterSmsCode(phone)
    }

    suspend fun checkState(phone: String, server: String): RegistrationStateEnum {
        // Saving first lets initUrl, which is handed the same settings interactor, point
        // checkLogin at this server.
        settingsInteractor.setSettings(Settings.SERVER, server)
        BaseUrlProvider.initUrl(settingsInteractor)
        userService.checkLogin(phone).let {
            // The server joins LAST_SERVERS only when checkLogin returns without throwing; the set
            // keeps the existing order and drops repeats, so choosing a known server leaves the
            // list unchanged.
            val lastSet = settingsInteractor.getSetting(Settings.LAST_SERVERS).toMutableSet()
            lastSet.add(server)
            settingsInteractor.setSettings(Settings.LAST_SERVERS, lastSet.toList())
            return it
        }
    }
}
