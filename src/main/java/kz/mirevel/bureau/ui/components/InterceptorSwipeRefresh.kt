/*
 * Wraps accompanist's SwipeRefresh with a themed indicator, passing the state, refresh callback,
 * modifier and content straight through.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

@Composable
fun InterceptorSwipeRefresh(
    state: SwipeRefreshState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The 50dp trigger distance means a shorter pull does not call onRefresh; scaling is off, and
    // the colors come from the current MaterialTheme's primary and background.
    SwipeRefresh(
        state = state,
        onRefresh = onRefresh,
        modifier = modifier,
        indicator = { indicatorState, _ ->
            SwipeRefreshIndicator(
                state = indicatorState,
                refreshTriggerDistance = 50.dp,
                contentColor = MaterialTheme.colors.primary,
                scale = false,
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = content
    )
}
