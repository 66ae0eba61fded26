/*
 * Presents trusted persons as a paging stream: the Pager makes a new source per load, which
 * fetches the full list in one service call and returns it as one page, and cachedIn shares the
 * loaded data among collectors while the view model lives.
 */
package kz.mirevel.bureau.screens.trusted_persons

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
import kz.mirevel.bureau.core.network.model.ApiTrustedPerson
import kz.mirevel.bureau.core.network.service.PassesService
import org.slf4j.LoggerFactory

class TrustedPersonsViewModel(private val passesService: PassesService) : BaseViewModel() {
    inner class TrustedPersonSource(private val passesService: PassesService) :
        PagingSource<Int, ApiTrustedPerson>() {

        private val logger = LoggerFactory.getLogger(javaClass.simpleName)

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiTrustedPerson> {
            return try {
                // Fetches everything at once; params.key and loadSize are ignored, so PAGE_SIZE
                // does not limit the request.
                val persons = passesService.getTrustedPersons()
                // Null previous and next keys make this the only page.
                LoadResult.Page(
                        data = persons,
                        prevKey = null,
                        nextKey = null
                )
            } catch (e: Exception) {
                // Errors are logged and returned as an error result, which the paging UI can
                // retry.
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }

        /**
         * Null means a refresh always restarts from the initial load.
         */
        override fun getRefreshKey(state: PagingState<Int, ApiTrustedPerson>): Int? = null
    }

    /**
     * The factory builds a new source each time, because an invalidated source cannot be reused.
     */
    val trustedPersons: Flow<PagingData<ApiTrustedPerson>> = Pager(
            PagingConfig(pageSize = Constant.PAGE_SIZE),
            pagingSourceFactory = { TrustedPersonSource(passesService) }
    ).flow.cachedIn(viewModelScope)
}
