/*
 * Exposes a paged stream of events fetched from the service one page at a time. A Pager creates a
 * fresh EventsSource whenever it needs one, and its flow is cached in viewModelScope so new
 * collectors reuse pages already loaded while the view model lives. The source turns an Int page
 * key into a service call and reports neighbouring keys back to the pager.
 */
package kz.mirevel.bureau.screens.argus_events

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
import kz.mirevel.bureau.core.network.model.ApiArgusEvent
import kz.mirevel.bureau.core.network.service.ArgusEventsService
import org.slf4j.LoggerFactory

class ArgusEventsViewModel(
    private val argusEventsService: ArgusEventsService,
) : BaseViewModel() {

    private val pagerConfig = PagingConfig(pageSize = Constant.PAGE_SIZE)

    val events: Flow<PagingData<ApiArgusEvent>> = Pager(
        config = pagerConfig,
        pagingSourceFactory = {
            EventsSource(
                argusEventsService = argusEventsService,
            )
        },
    ).flow.cachedIn(viewModelScope)

    inner class EventsSource(
        private val argusEventsService: ArgusEventsService,
    ) : PagingSource<Int, ApiArgusEvent>() {

        private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

        override fun getRefreshKey(
            state: PagingState<Int, ApiArgusEvent>
        ): Int? {
            // Returning null makes every refresh restart from the first page instead of near the
            // current scroll position.
            return null
        }

        override suspend fun load(
            params: LoadParams<Int>
        ): LoadResult<Int, ApiArgusEvent> {
            return try {
                val key = params.key ?: 0
                // Pages are 1-based; a missing or zero key means the first page
                val page = if (key == 0) 1 else key

                val items: List<ApiArgusEvent> = argusEventsService.getEvents(Constant.PAGE_SIZE, page)

                // For page 3 with items, prevKey is 2 and nextKey is 4; an empty page ends
                // appending.
                return LoadResult.Page(
                    data = items,
                    prevKey = if (page == 1) null else (page - 1),
                    nextKey = if (items.isEmpty()) null else page + 1
                )
            } catch (e: Exception) {
                // A failure becomes an error result the pager can surface and retry, rather than
                // an exception escaping load.
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }
    }
}
