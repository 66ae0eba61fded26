/*
 * Fetches one event by its fixed id into LiveData state that starts as Loading and becomes
 * PassLoaded or Error after each fetch. Construction starts the first fetch, and reloadEvent
 * repeats it with the same id. Nothing here changes the two Compose flags.
 */
package kz.mirevel.bureau.screens.argus_events.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.service.ArgusEventsService

class ArgusEventViewModel(
    private val eventId: String,
    private val argusEventsService: ArgusEventsService
) : BaseViewModel() {
    private val _viewState = MutableLiveData<ArgusEventViewState>(ArgusEventViewState.Loading)
    val viewState: LiveData<ArgusEventViewState> = _viewState

    val goBack: MutableState<Boolean> = mutableStateOf(false)
    val shouldReloadList: MutableState<Boolean> = mutableStateOf(false)

    init {
        loadEvent(eventId)
    }

    fun reloadEvent() {
        loadEvent(eventId)
    }

    private fun loadEvent(eventId: String) {
        // Resets to Loading first, so a reload shows loading again instead of the previous event
        // or error.
        _viewState.postValue(ArgusEventViewState.Loading)
        viewModelScope.launch {
            // runCatching turns any thrown exception into the Error state.
            kotlin.runCatching {
                argusEventsService.getEvent(eventId)
            }.onSuccess {
                _viewState.postValue(ArgusEventViewState.PassLoaded(it))
            }.onFailure {
                it.printStackTrace()
                _viewState.postValue(ArgusEventViewState.Error(it))
            }
        }
    }
}
