/*
 * Reloads the pass list only when the flow emits a string different from the last one handled.
 * That last value lives in caller-owned Compose state, so it survives beyond this collector.
 */
package kz.mirevel.bureau.screens.passes

import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.network.model.Pass

/** Обработчик ивента обновления пропуска: перезагружает список пропусков. */
internal class ReloadPassCollector(
    private val lastCollectedReloadPassFlow: MutableState<String>,
    private val scope: CoroutineScope,
    private val items: LazyPagingItems<Pass>,
) : FlowCollector<String> {

    /**
     * The key is stored just before the refresh, on Main. A later equal key therefore reloads
     * nothing, while a new one such as "b" after "a" does.
     */
    override suspend fun emit(value: String) {
        if (value != lastCollectedReloadPassFlow.value) {
            scope.launch(Dispatchers.Main) {
                lastCollectedReloadPassFlow.value = value
                items.refresh()
            }
        }
    }
}
