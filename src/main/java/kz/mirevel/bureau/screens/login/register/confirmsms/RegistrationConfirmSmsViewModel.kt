/*
 * Submits the SMS code entered during registration and, on success, moves on to the registration
 * finish screen. confirmSms runs the request in viewModelScope and emits a
 * RegistrationFinishScreenDestination built from the phone and the returned ApiId's id on
 * _navigationFlow. Any thrown error is logged and shown through SnackbarMessenger instead.
 */
package kz.mirevel.bureau.screens.login.register.confirmsms

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.ApiId
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination

class RegistrationConfirmSmsViewModel(
    private val userService: UserService,
    private val userInteractor: UserInteractor
) : BaseViewModel() {

    fun confirmSms(phone: String, code: String) {
        viewModelScope.launch {
            runCatching {
                userService.submitRegisterSmsCode(
                    phone = phone,
                    code = code
                )

            }.onSuccess { result: ApiId ->
                _navigationFlow.tryEmit(
                    RegistrationFinishScreenDestination(
                        phone,
                        result.id
                    )
                )
            }.onFailure {
                logger.error("confirmSms", it)
                // A null exception message becomes an empty string, so an error entry is still
                // added.
                SnackbarMessenger.addError(it.message ?: "")
            }
        }
    }
}
