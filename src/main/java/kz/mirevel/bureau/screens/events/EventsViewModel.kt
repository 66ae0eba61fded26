/*
 * Exposes the history as a paged flow of AllPassEvent. Pager calls the factory for a new
 * EventsSource whenever it needs one, such as on refresh, and each load fetches one 1-based page
 * of PAGE_SIZE entries from historyService and maps it.
 */
package kz.mirevel.bureau.screens.events

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.core.network.model.AllPassEvent
import kz.mirevel.bureau.core.network.service.HistoryService
import org.slf4j.LoggerFactory

class EventsViewModel(
    private val historyService: HistoryService,
) : BaseViewModel() {

    private val pagerConfig = PagingConfig(pageSize = Constant.PAGE_SIZE)

    /**
     * cachedIn keeps the loaded pages in viewModelScope, so a collector that comes back, for
     * example after rotation, gets them without a new load.
     */
    val events: Flow<PagingData<AllPassEvent>> = Pager(
        config = pagerConfig,
        pagingSourceFactory = {
            EventsSource(
                historyService = historyService,
            )
        },
    ).flow.cachedIn(viewModelScope)

    inner class EventsSource(
        private val historyService: HistoryService,
    ) : PagingSource<Int, AllPassEvent>() {

        private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

        override fun getRefreshKey(
            state: PagingState<Int, AllPassEvent>
        ): Int? {
            // Every refresh restarts from page 1.
            return null
        }

        // For example, a load with key 3 asks for page 3 and returns prevKey 2 and nextKey 4, or
        // nextKey null if page 3 came back empty.
        override suspend fun load(
            params: LoadParams<Int>
        ): LoadResult<Int, AllPassEvent> {
            return try {
                // Pages are 1-based
                val page = params.key ?: 1

                // A history entry without a display name shows an empty name.
                val items: List<AllPassEvent> = historyService.getHistory(Constant.PAGE_SIZE, page)
                    .map { AllPassEvent(name = it.displayName ?: "", date = it.date) }

                // Paging stops at the first empty page.
                LoadResult.Page(
                    data = items,
                    prevKey = if (page == 1) null else (page - 1),
                    nextKey = if (items.isEmpty()) null else page + 1
                )
            } catch (e: Exception) {
                // A failure becomes LoadResult.Error, so paging shows an error state that can be
                // retried instead of the flow failing.
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }
    }
}
