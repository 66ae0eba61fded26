/*
 * Shows a paged list in one of four states picked from its paging load states: a retry error when
 * refresh failed, a full-screen progress bar while nothing is loaded, the caller's empty content
 * once paging ended with no items, or the items in a LazyColumn. The first matching branch wins.
 * The empty and list branches share one pull-refresh state, so pulling calls refresh and the
 * indicator spins while refresh is loading.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T : Any> InterceptorLazyList(
    items: LazyPagingItems<T>,
    emptyList: @Composable () -> Unit,
    isReverse: Boolean = false,
    itemContent: @Composable LazyItemScope.(value: T?) -> Unit,
) {

    val pullRefreshState = rememberPullRefreshState(
        refreshing = items.loadState.refresh is LoadState.Loading,
        onRefresh = items::refresh
    )

    when {
        // Checked first, so a failed refresh replaces the list even if old items remain; a null
        // error message shows as an empty string.
        items.loadState.refresh is LoadState.Error -> {
            ErrorItem(
                message = (items.loadState.refresh as LoadState.Error).error.message ?: "",
                onClickRetry = items::retry
            )
        }

        // Zero items with the append side not yet at its end, such as before the first page
        // arrives, shows only the progress bar.
        items.itemCount == 0 && items.loadState.refresh !is LoadState.Error && !items.loadState.append.endOfPaginationReached -> {
            InterceptorProgressBar(Modifier.fillMaxSize())
        }

        // Reached only with zero items and endOfPaginationReached true, so the source is known to
        // be empty.
        items.itemCount == 0 -> {
            // verticalScroll makes the box scrollable so the pull gesture reaches pullRefresh even
            // when the empty content does not scroll.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pullRefresh(pullRefreshState)
                    .verticalScroll(rememberScrollState())
            ) {
                emptyList()
                PullRefreshIndicator(
                    refreshing = items.loadState.refresh is LoadState.Loading,
                    state = pullRefreshState,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(
                            16.dp
                        ),
                    contentColor = MaterialTheme.colors.primary,
                )
            }
        }

        else -> {
            Box(
                modifier = Modifier
                    .pullRefresh(pullRefreshState)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxHeight(),
                    reverseLayout = isReverse
                ) {
                    items(
                        count = items.itemCount,
                        key = items.itemKey(),
                        contentType = items.itemContentType()

                    ) { index ->
                        val item = items[index]
                        // Reading items[index] lets paging load nearby pages; the value is null
                        // for positions not yet loaded, and itemContent receives it as is.
                        itemContent(item)
                    }

                    // Placed after the items, so with isReverse it appears at the visual top.
                    ListStates(items)
                }
                PullRefreshIndicator(
                    refreshing = items.loadState.refresh is LoadState.Loading,
                    state = pullRefreshState,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(
                            16.dp
                        ),
                    contentColor = MaterialTheme.colors.primary,
                )
            }
        }
    }
}
