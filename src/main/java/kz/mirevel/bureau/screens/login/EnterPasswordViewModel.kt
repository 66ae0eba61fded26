/*
 * Passes the phone number and password straight to UserService.auth and returns its auth model
 * unchanged.
 */
package kz.mirevel.bureau.screens.login

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.service.UserService

class EnterPasswordViewModel(
    private val userService: UserService,
    private val userInteractor: UserInteractor
) : BaseViewModel() {
    /**
     * Any exception from auth propagates to the caller, which shows it in a snackbar.
     */
    suspend fun login(phone: String, password: String): AuthModelApi {
        return userService.auth(phone, password)
    }
}
