/*
 * Keeps the settings screen's profile in Compose state. It is fetched from UserService when the
 * view model is created and again on each loadProfile call. A failure emits an error toast, writes
 * a log entry and leaves the previous profile in place.
 */
package kz.mirevel.bureau.screens.settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.service.UserService

class SettingsViewModel(private val userService: UserService) : BaseViewModel() {

    val profile = mutableStateOf<ApiProfile?>(null)

    init {
        loadProfile()
    }

    fun loadProfile() {
        viewModelScope.launch {
            runCatching { userService.getProfile() }
                .onFailure {
                    _toastMessage.emit(AppToast.Error(it.message.orEmpty()))
                    logger.error("profile", it)
                }
                .onSuccess { profile.value = it }
        }
    }

    /**
     * This is suspending and catches nothing, so the caller's coroutine supplies the scope and
     * must handle failures.
     */
    suspend fun changeNotifications(enabled: Boolean) {
        userService.setNotificationSettings(enabled)
    }
}
