/*
 * Adds one status item to a lazy list from the paging load state, or none when nothing is loading
 * or failed. The checks run in priority order (refresh loading, append loading, refresh error,
 * append error), and the early returns show only the first match.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

fun <T : Any> LazyListScope.ListStates(
    lazyItems: LazyPagingItems<T>
) {
    // A refresh spinner stands alone without padding, while an append spinner gets 16 dp padding
    // at the end of the list.
    if (lazyItems.loadState.refresh is LoadState.Loading) {
        item {
            LoadingIndicator()
        }
        return
    }
    if (lazyItems.loadState.append is LoadState.Loading) {
        item {
            LoadingIndicator(modifier = Modifier.padding(16.dp))
        }
        return
    }
    // A null localizedMessage becomes an empty string, and fillParentMaxSize makes the error fill
    // the list's viewport.
    if (lazyItems.loadState.refresh is LoadState.Error) {
        with(lazyItems.loadState.refresh as LoadState.Error) {
            item {
                ErrorItem(
                    message = error.localizedMessage ?: "",
                    modifier = Modifier.fillParentMaxSize()
                ) {
                    // Retrying reruns the failed load, after which the load state changes and this
                    // item is replaced.
                    lazyItems.retry()
                }
            }
        }
        return
    }
    if (lazyItems.loadState.append is LoadState.Error) {
        with(lazyItems.loadState.append as LoadState.Error) {
            item {
                ErrorItem(error.localizedMessage ?: "") {
                    lazyItems.retry()
                }
            }
        }
    }
}
