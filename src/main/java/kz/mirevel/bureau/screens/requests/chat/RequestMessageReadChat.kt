package kz.mirevel.bureau.screens.requests.chat

import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiRequestMessage

// Refreshes the chat whenever a message of this request is marked as read; never returns.
internal suspend fun CoroutineScope.requestMessageReadChat(
    notificationInteractor: NotificationInteractor,
    requestId: String,
    items: LazyPagingItems<ApiRequestMessage>,
) {
    notificationInteractor.requestMessageReaded.collect { id ->
        if (requestId == id)
            // Refresh runs on the main dispatcher as a child of this scope; each matching id
            // triggers one refresh, including repeats.
            launch(Dispatchers.Main) {
                items.refresh()
            }
    }
}
