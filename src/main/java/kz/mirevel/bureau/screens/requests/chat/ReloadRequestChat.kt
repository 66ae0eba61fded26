/*
 * Listens for reload signals from the notification interactor and refreshes this request's paged
 * chat messages on the main dispatcher.
 */
package kz.mirevel.bureau.screens.requests.chat

import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiRequestMessage

// Refreshes the chat whenever a reload is signalled for this request; never returns.
internal suspend fun CoroutineScope.reloadRequestChat(
    notificationInteractor: NotificationInteractor,
    requestId: String, items: LazyPagingItems<ApiRequestMessage>,
) {
    // Only emitted ids equal to requestId trigger a refresh; ids for other requests are skipped.
    notificationInteractor.reloadRequestChatFlow.collect { id ->
        if (requestId == id)
            // launch returns at once, so collection continues while the refresh runs in the
            // receiver scope.
            launch(Dispatchers.Main) {
                items.refresh()
            }
    }
}
