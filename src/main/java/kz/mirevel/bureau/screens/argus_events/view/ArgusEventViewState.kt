/*
 * Lists the event screen's states: loading, a loaded event, or the failure that ended the fetch.
 */
package kz.mirevel.bureau.screens.argus_events.view

import kz.mirevel.bureau.core.network.model.ApiArgusEvent

sealed class ArgusEventViewState {
    object Loading : ArgusEventViewState()
    data class PassLoaded(val event: ApiArgusEvent) : ArgusEventViewState()
    data class Error(val throwable: Throwable) : ArgusEventViewState()
}
