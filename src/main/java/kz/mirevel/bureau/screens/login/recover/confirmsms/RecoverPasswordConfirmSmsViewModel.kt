/*
 * Recovers a password from an SMS code and signs the user in. It submits the code, sets the new
 * password and authenticates with it, then passes the auth result to the user interactor and emits
 * the main-screen destination on the navigation flow.
 */
package kz.mirevel.bureau.screens.login.recover.confirmsms

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.destinations.MainScreenDestination

class RecoverPasswordConfirmSmsViewModel(
    private val userService: UserService,
    private val userInteractor: UserInteractor,
) : BaseViewModel() {

    fun confirmSms(phone: String, code: String, password: String) {
        viewModelScope.launch {
            // The three calls run in order inside one runCatching, so the first that throws skips
            // the rest; only auth's result reaches onSuccess.
            runCatching {
                userService.submitRecoverSmsCode(phone, code)
                userService.restorePassword(phone, code, password)
                userService.auth(phone, password)
            }.onSuccess {
                userInteractor.onAuthDataReceived(it)
                _navigationFlow.tryEmit(MainScreenDestination)
            }.onFailure { e ->
                logger.error("confirmSms", e)
                // A null exception message is shown as an empty error text.
                SnackbarMessenger.addError(e.message.orEmpty())
            }
        }
    }
}
