package kz.mirevel.bureau.support

import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The items of the first page that a list on screen would show, collected from a view model's
 * paging flow the way the UI collects it (on the main thread, which waitFor runs).
 */
fun <T : Any> Flow<PagingData<T>>.firstPage(): List<T> {
    val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    val scope = MainScope()
    scope.launch { collectLatest(presenter::collectFrom) }
    StubBackend.waitFor { presenter.loadStateFlow.value?.refresh.let { it is LoadState.NotLoading && presenter.size > 0 || it is LoadState.Error } }
    scope.cancel()
    (presenter.loadStateFlow.value?.refresh as? LoadState.Error)?.let { throw it.error }
    return presenter.snapshot().items
}
