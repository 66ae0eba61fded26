/*
 * Loads one request by id into a LiveData view state and keeps it current. On creation it fetches
 * the request and listens to a notification flow, refetching whenever an emitted id matches this
 * request. A Compose state flag then tells the screen to refresh the list. Objects are fetched on
 * demand by suspending callers.
 */
package kz.mirevel.bureau.screens.requests.view

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.RequestsService

class RequestViewViewModel(
    private val requestId: String,
    private val requestsService: RequestsService,
    private val objectsService: ObjectsService,
    private val notificationInteractor: NotificationInteractor
) : BaseViewModel() {
    /**
     * Starts as Loading, so observers get a value before the first fetch finishes.
     */
    private val _viewState = MutableLiveData<RequestViewViewState>(RequestViewViewState.Loading)
    val viewState: LiveData<RequestViewViewState> = _viewState

    val goBack = mutableStateOf(false)

    /**
     * Set when a change notification for this request arrives, so the list should be reloaded
     */
    val shouldReloadList = mutableStateOf(false)

    init {
        loadRequest(requestId)
        watchChanges()
    }

    private fun watchChanges() {
        viewModelScope.launch {
            // The collect suspends for as long as viewModelScope lives, and ids of other requests
            // are ignored.
            notificationInteractor.reloadRequestFlow.collect {
                if (it == requestId) {
                    reloadRequest()
                    shouldReloadList.value = true
                }
            }
        }
    }

    private fun loadRequest(id: String) {
        // Every fetch, reloads included, first resets the screen to Loading. postValue lets
        // updates come from any thread, but several posts made before the main thread runs
        // collapse to the last one.
        _viewState.postValue(RequestViewViewState.Loading)
        viewModelScope.launch {
            runCatching {
                requestsService.getRequest(id)
            }.onSuccess {
                _viewState.postValue(RequestViewViewState.RequestLoaded(it))
            }.onFailure {
                it.printStackTrace()
                _viewState.postValue(RequestViewViewState.Error(it))
            }
        }
    }

    fun reloadRequest() {
        loadRequest(requestId)
    }

    /**
     * The view state is left untouched, so any failure is thrown to the caller's coroutine.
     */
    suspend fun loadObject(id: String): ApiObject {
        return objectsService.getObject(id)
    }
}
