/*
 * Backs the login screen with suspend calls passed straight to UserService, except checkState,
 * which first switches the API server and afterwards records it among recent servers.
 */
package kz.mirevel.bureau.screens.login

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.model.ApiMessage
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.model.RegistrationStateEnum
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings

class LoginViewModel(
    private val userInteractor: UserInteractor,
    private val userService: UserService,
    private val settingsInteractor: SettingsInteractor
) : BaseViewModel() {
    suspend fun requestRegisterSmsCode(phone: String): ApiMessage {
        return userService.requestRegisterSmsCode(phone)
    }

    suspend fun checkState(phone: String, server: String): RegistrationStateEnum {
        // The server must be saved and the base URL rebuilt before checkLogin, so the check
        // reaches the chosen server.
        settingsInteractor.setSettings(Settings.SERVER, server)
        BaseUrlProvider.initUrl(settingsInteractor)
        val state = userService.checkLogin(phone)
        // Remember the server among the recently used ones
        val setting = settingsInteractor.getSetting(Settings.LAST_SERVERS)
        // Going through a set keeps a server already in the list from being stored twice.
        val set = setting.toMutableSet()
        set.add(server)
        // Reached only if checkLogin returns; if it throws, the new server stays selected but is
        // not added to the list.
        settingsInteractor.setSettings(Settings.LAST_SERVERS, set.toList())
        return state
    }

    suspend fun login(phone: String, password: String): AuthModelApi {
        return userService.auth(phone, password)
    }
}
