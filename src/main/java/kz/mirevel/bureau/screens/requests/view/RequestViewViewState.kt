/*
 * The states the request screen renders: loading, a failed load carrying its cause, or the loaded
 * request.
 */
package kz.mirevel.bureau.screens.requests.view

import kz.mirevel.bureau.core.network.model.ApiFullRequest

sealed class RequestViewViewState {
    object Loading : RequestViewViewState()
    data class Error(val throwable: Throwable) : RequestViewViewState()
    data class RequestLoaded(val request: ApiFullRequest) : RequestViewViewState()
}
