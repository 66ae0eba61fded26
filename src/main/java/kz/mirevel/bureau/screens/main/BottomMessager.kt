/*
 * Holds an app-wide shared flow of toasts for screens to collect; sendMessage blocks the calling
 * thread until the emit completes.
 */
package kz.mirevel.bureau.screens.main

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kz.mirevel.bureau.base.AppToast

object BottomMessager {
    private val _toastMessage = MutableSharedFlow<AppToast>()
    val toastMessage: SharedFlow<AppToast> = _toastMessage.asSharedFlow()

    @Throws(InterruptedException::class)
    fun sendMessage(appToast: AppToast) {
        // With no replay or buffer, a toast sent while nobody collects is dropped.
        runBlocking {
            _toastMessage.emit(appToast)
        }
    }
}
