/*
 * Drives a single pass screen. On creation it loads the pass by id and subscribes to reload
 * notifications for that id. Each load posts Loading first, then PassLoaded or Error, to the
 * LiveData the screen observes. Closing the pass calls the service, emits a toast, and on success
 * sets goBack so the screen can navigate away.
 */
package kz.mirevel.bureau.screens.passes.view

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.service.PassesService

class PassViewViewModel(
    private val passesService: PassesService,
    private val notificationInteractor: NotificationInteractor,
    private val passId: String
) : BaseViewModel() {

    private val _viewState = MutableLiveData<PassViewState>(PassViewState.Loading)
    val viewState: LiveData<PassViewState> = _viewState

    val goBack = mutableStateOf(false)
    val shouldReloadList = mutableStateOf(false)
    /**
     * Stops closePass from starting a second close while one is in flight. It is reset on both
     * success and failure, so the user can retry.
     */
    private val closingPass = AtomicBoolean(false)

    init {
        loadPass(passId)
        watchChanges()
    }

    private fun watchChanges() {
        viewModelScope.launch {
            notificationInteractor.reloadPassFlow.collect {
                // Notifications for other passes are ignored. A match reloads this pass and flags
                // that the pass list should refresh too.
                if (it == passId) {
                    reloadPass()
                    shouldReloadList.value = true
                }
            }
        }
    }

    fun reloadPass() {
        loadPass(passId)
    }

    private fun loadPass(passId: String) {

        // Posting Loading first means a reload shows the loading state again, even when a pass is
        // already on screen.
        _viewState.postValue(PassViewState.Loading)
        viewModelScope.launch {
            runCatching { passesService.getPass(passId) }
                .onSuccess { pass ->
                    _viewState.postValue(PassViewState.PassLoaded(pass))
                }
                .onFailure {
                    it.printStackTrace()
                    _viewState.postValue(PassViewState.Error(it))
                }
        }
    }

    fun closePass() {
        if (closingPass.get()) return
        closingPass.set(true)
        viewModelScope.launch {
            runCatching { passesService.closePass(passId) }
                .onSuccess {
                    closingPass.set(false)
                    _toastMessage.emit(AppToast.SuccessRes(R.string.pass_closed))
                    goBack.value = true
                }
                .onFailure {
                    closingPass.set(false)
                    _toastMessage.emit(AppToast.Error(it.message ?: ""))
                }
        }
    }
}
