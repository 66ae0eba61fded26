package kz.mirevel.bureau.screens.passes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.paging.compose.LazyPagingItems
import kz.mirevel.bureau.core.network.model.Pass

/**
 * При входе экрана в композицию вызывает refresh() – обновление данных – у списка пропусков.
 */
@Composable
internal fun PassesScreenRefreshEffect(items: LazyPagingItems<Pass>) {
    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        items.refresh()
    }
}
