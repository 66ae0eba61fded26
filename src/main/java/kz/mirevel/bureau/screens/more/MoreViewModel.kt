/*
 * Backs the More screen. It loads the user's profile as soon as it is created and exposes it as
 * Compose state, and it hands logout to Unauthorizer together with the HttpClient. profile stays
 * null until the request succeeds. A failure leaves it null, emits an error toast and logs the
 * error.
 */
package kz.mirevel.bureau.screens.more

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import io.ktor.client.HttpClient
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.service.UserService

class MoreViewModel(
    private val userService: UserService,
    private val unauthorizer: Unauthorizer,
    private val httpClient: HttpClient,
) : BaseViewModel() {
    val profile: MutableState<ApiProfile?> = mutableStateOf(null)

    init {
        loadProfile()
    }

    private fun loadProfile() {
        viewModelScope.launch {
            runCatching {
                userService.getProfile()
            }.onFailure {
                // An empty string is used when the exception has no message.
                _toastMessage.emit(AppToast.Error(it.message ?: ""))
                logger.error("profile", it)
            }.onSuccess {
                profile.value = it
            }
        }
    }

    fun logout() {
        unauthorizer.logout(httpClient)
    }
}
