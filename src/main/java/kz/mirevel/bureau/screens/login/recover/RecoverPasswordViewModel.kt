/*
 * Asks the user service to send a password-recovery SMS code and reports progress through
 * viewState, moving from Loading back to Show. On success it emits navigation to the SMS
 * confirmation screen with the phone and password. On failure it logs the error and shows a
 * snackbar.
 */
package kz.mirevel.bureau.screens.login.recover

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.destinations.RecoverPasswordConfirmSmsScreenDestination

class RecoverPasswordViewModel (
    private val userService: UserService,
) : BaseViewModel() {

    private val _viewState = MutableLiveData<RecoverPasswordViewState>(RecoverPasswordViewState.Show)
    val viewState: LiveData<RecoverPasswordViewState> = _viewState

    /**
     * Only the phone number goes to the service. The password is passed on untouched to the
     * confirmation screen.
     */
    fun requestSms(phone : String, password : String) {
        viewModelScope.launch {
            _viewState.postValue(RecoverPasswordViewState.Loading)
            runCatching {
                userService.requestRecoverSmsCode(phone)
            }.onSuccess {
                // Show is posted on both outcomes, so the form is never left in Loading.
                _viewState.postValue(RecoverPasswordViewState.Show)
                _navigationFlow.tryEmit(RecoverPasswordConfirmSmsScreenDestination(phone, password))
            }.onFailure {
                logger.error("requestSms", it)
                SnackbarMessenger.addError(it.message ?: "")
                _viewState.postValue(RecoverPasswordViewState.Show)
            }
        }
    }
}
