package kz.mirevel.bureau.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CancellationException

import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.SelectableItem

internal class SingleRowItemLoader(
    private val itemLoader: suspend (id: String) -> SelectableItem,
    private val id: String,
    private val itemsCache: SnapshotStateList<SelectableItem>,
) {
    suspend fun load() {
        val result = kotlin.runCatching {
            itemLoader(id)
        }
        // Every success appends, so calling load twice adds the item twice.
        result.onSuccess {
            itemsCache.add(it)
        }
        // Failure leaves the cache untouched; a null message becomes an empty string. Leaving the
        // screen during the load is no error.
        result.exceptionOrNull()?.let {
            if (it is CancellationException) throw it
            SnackbarMessenger.addError(it.message ?: "")
        }
    }
}
