/*
 * Loads the profile to prefill an edit form and saves the edited fields back through UserService.
 * Loading runs once at creation: success sets profile and fires onLoaded, while failure toasts and
 * logs. save posts a success toast and sets goBack; on failure it only toasts, so goBack stays
 * unchanged.
 */
package kz.mirevel.bureau.screens.settings.profileedit

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.base.SingleLiveEvent
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.service.UserService

class ProfileEditViewModel(private val userService: UserService) : BaseViewModel() {

    val profile = mutableStateOf<ApiProfile?>(null)
    /**
     * Once set to true it stays true, since nothing here resets it.
     */
    val goBack = mutableStateOf(false)
    val onLoaded = SingleLiveEvent<Boolean>()

    init {
        loadProfile()
    }

    private fun loadProfile() {
        viewModelScope.launch {
            runCatching { userService.getProfile() }
                .onFailure {
                    _toastMessage.emit(AppToast.Error(it.message.orEmpty()))
                    logger.error("profile", it)
                }
                .onSuccess {
                    profile.value = it
                    onLoaded.value = true
                }
        }
    }

    fun save(lastName: String, firstName: String, phone: String) {
        viewModelScope.launch {
            runCatching {
                // Sends the id from the loaded profile, or an empty id when no profile has loaded
                // yet.
                userService.saveProfile(profile.value?.id.orEmpty(), lastName, firstName, phone)
            }.onSuccess {
                _toastMessage.emit(AppToast.SuccessRes(R.string.saved))
                goBack.value = true
            }.onFailure { _toastMessage.emit(AppToast.Error(it.message.orEmpty())) }
        }
    }
}
