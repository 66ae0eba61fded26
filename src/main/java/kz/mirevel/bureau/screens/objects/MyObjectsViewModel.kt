/*
 * Exposes the list of available objects to the UI as a paged flow. The Pager builds a fresh
 * ObjectsSource whenever the data is invalidated or refreshed. Each source fetches the whole list
 * from ObjectsService in a single request. The flow is cached in viewModelScope, so new collectors
 * reuse what was already loaded instead of requesting it again.
 */
package kz.mirevel.bureau.screens.objects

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
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.service.ObjectsService
import org.slf4j.LoggerFactory

class MyObjectsViewModel(
    private val objectsService: ObjectsService,
    private val settingsInteractor: SettingsInteractor,
) : BaseViewModel() {

    val objects: Flow<PagingData<ApiObject>> = Pager(
        config = PagingConfig(pageSize = Constant.PAGE_SIZE),
        pagingSourceFactory = { ObjectsSource(objectsService) }
    )
        .flow
        .cachedIn(viewModelScope)

    inner class ObjectsSource(
        private val objectsService: ObjectsService,
    ) : PagingSource<Int, ApiObject>() {

        private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

        // Ignores params.key and loadSize, so every load returns the full server list as one page.
        // Both keys are null, so paging never asks for more.
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiObject> {
            return try {
                LoadResult.Page(
                    data = objectsService.getAvailableObjects(),
                    nextKey = null,
                    prevKey = null,
                )
            } catch (e: Exception) {
                // Failures are logged and returned as LoadResult.Error, so the pager reports an
                // error state instead of throwing.
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }

        // Null makes a refresh start again from the initial key, which here is the only page.
        override fun getRefreshKey(state: PagingState<Int, ApiObject>): Int? = null
    }
}
