/*
 * Loads the cabinet list once, when the view model is created, into a Compose snapshot list the UI
 * can observe. A failed load leaves the list unchanged and emits an error toast.
 */
package kz.mirevel.bureau.screens.passes.filter

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.service.ObjectsService

class PassFilterViewModel(
    private val objectsService: ObjectsService
) : BaseViewModel() {

    val cabinets = mutableStateListOf<ApiCabinet>()

    init {
        loadCabinets()
    }

    private fun loadCabinets() {
        viewModelScope.launch {
            runCatching { objectsService.getCabinets() }
                .onFailure {
                    // A throwable with no message produces a toast with empty text.
                    _toastMessage.emit(AppToast.Error(it.message ?: ""))
                    logger.error("cabinets", it)
                }
                .onSuccess {
                    // Clearing before adding replaces the contents rather than appending to them.
                    cabinets.clear()
                    cabinets.addAll(it)
                }
        }
    }

}
