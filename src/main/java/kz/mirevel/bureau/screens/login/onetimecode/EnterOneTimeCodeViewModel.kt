/*
 * login hands the phone and password straight to the user service's submitRegisterPassword call.
 * It suspends until that call finishes and returns the ApiId the call yields.
 */
package kz.mirevel.bureau.screens.login.onetimecode

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.ApiId
import kz.mirevel.bureau.core.network.service.UserService

class EnterOneTimeCodeViewModel(
    private val userService: UserService,
    private val userInteractor: UserInteractor,
) : BaseViewModel() {

    suspend fun login(phone: String, password: String): ApiId =
        userService.submitRegisterPassword(phone, password)
}
