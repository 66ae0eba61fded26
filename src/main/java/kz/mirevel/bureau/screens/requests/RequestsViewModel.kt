/*
 * Exposes a paged stream of requests for the requests screen. The pager builds a RequestsSource on
 * demand, which reads the stored user profile to choose between the object-scoped and the personal
 * request endpoints. The flow is cached in the view model scope, so collectors share the loaded
 * pages for as long as that scope lives.
 */
package kz.mirevel.bureau.screens.requests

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
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.ApiProfile
import kz.mirevel.bureau.core.network.model.ApiRequest
import kz.mirevel.bureau.core.network.service.RequestsService
import kz.mirevel.bureau.core.settings.Settings
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RequestsViewModel(
    private val requestsService: RequestsService,
    private val settingsInteractor: SettingsInteractor,
) : BaseViewModel() {

    val requests: Flow<PagingData<ApiRequest>> = Pager(
        PagingConfig(pageSize = Constant.PAGE_SIZE)
    ) {
        RequestsSource(requestsService)
    }.flow.cachedIn(viewModelScope)

    inner class RequestsSource(
        private val requestsService: RequestsService,
    ) : PagingSource<Int, ApiRequest>() {

        private val logger: Logger = LoggerFactory.getLogger(javaClass.simpleName)

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiRequest> {
            return try {
                val currentPage = params.key ?: 0
                // A null or zero key both become page 1, so pages are 1-based: the first load goes
                // null → 0 → 1, giving prevKey null and nextKey 2.
                val page = if (currentPage == 0) 1 else currentPage
                // The cast expects the stored setting to be an ApiProfile; any other value throws
                // a ClassCastException, which the catch below turns into an error result.
                val result = (settingsInteractor.getSetting(Settings.USER_PROFILE) as ApiProfile).run {
                    val objectId = objectId.orEmpty()
                    // Only admins or moderators who also have a non-empty object id get that
                    // object's requests; everyone else, including such users without an object id,
                    // gets their own.
                    if ((isAdmin() || isModerator()) && objectId.isNotEmpty()) {
                        requestsService.getObjectRequests(objectId, Constant.PAGE_SIZE, page)
                    } else {
                        requestsService.getMyRequests(Constant.PAGE_SIZE, page)
                    }
                }
                LoadResult.Page(
                    data = result,
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (result.isEmpty()) null else page + 1
                )
            } catch (e: Exception) {
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }

        // Returning null makes every refresh restart from the first page.
        override fun getRefreshKey(state: PagingState<Int, ApiRequest>): Int? = null
    }
}
