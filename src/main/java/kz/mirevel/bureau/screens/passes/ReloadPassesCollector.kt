/*
 * Reloads the pass list each time the flow emits a Long different from the last one handled. The
 * last value is kept in caller-owned Compose state.
 */
package kz.mirevel.bureau.screens.passes

import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.network.model.Pass

/** Обработчик ивента для полной перезагрузки пропусков. */
internal class ReloadPassesCollector(
    private val lastCollectedReloadPassesFlow: MutableState<Long?>,
    private val scope: CoroutineScope,
    private val items: LazyPagingItems<Pass>,
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // A null stored value means nothing has been handled yet, so the first emission always
        // refreshes. After 1699, an emission of 1700 reloads, but a repeated 1700 does not.
        if (lastCollectedReloadPassesFlow.value == null || value != lastCollectedReloadPassesFlow.value) {
            scope.launch(Dispatchers.Main) {
                lastCollectedReloadPassesFlow.value = value
                items.refresh()
            }
        }
    }

}
