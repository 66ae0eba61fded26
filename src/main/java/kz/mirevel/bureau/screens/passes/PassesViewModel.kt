package kz.mirevel.bureau.screens.passes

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
import kz.mirevel.bureau.core.network.model.GuestInfo
import kz.mirevel.bureau.core.network.model.Pass
import kz.mirevel.bureau.core.network.service.PassesService
import kz.mirevel.bureau.core.settings.Settings
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PassesViewModel(
    private val passesService: PassesService,
    private val settingsInteractor: SettingsInteractor,
) : BaseViewModel() {

    val passes: Flow<PagingData<Pass>> = Pager(
        PagingConfig(pageSize = Constant.PAGE_SIZE)
    ) {
        PassesSource(passesService)
    }.flow.cachedIn(viewModelScope)

    inner class PassesSource(
        private val passesService: PassesService,
    ) : PagingSource<Int, Pass>() {

        private val logger: Logger = LoggerFactory.getLogger(javaClass.simpleName)

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Pass> {
            return try {
                // Pages are numbered from 1.
                val page = params.key ?: 1
                val profile = settingsInteractor.getSetting(Settings.USER_PROFILE) as ApiProfile
                // Administrators and moderators see every pass; everyone else sees their own.
                val result = if (profile.isAdmin() || profile.isModerator()) {
                    passesService.getAllPasses(Constant.PAGE_SIZE, page)
                } else {
                    passesService.getMyPasses(Constant.PAGE_SIZE, page)
                }
                // PassFilter narrows what this page shows, but paging goes on by the unfiltered
                // page: only an empty answer ends it.
                LoadResult.Page(
                    data = result.filter(::matchesFilter),
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (result.isEmpty()) null else page + 1
                )
            } catch (e: Exception) {
                logger.error("load", e)
                LoadResult.Error(e)
            }
        }

        // A null key makes every refresh restart from page 1.
        override fun getRefreshKey(state: PagingState<Int, Pass>): Int? = null
    }

    /**
     * Every filter group that is set must match: the search text (in the title, comment, person's
     * name or plate number, ignoring case), the cabinets, life types and statuses, a start at or
     * after startDate, and an end (or, without one, a start) at or before endDate.
     */
    private fun matchesFilter(pass: Pass): Boolean {
        val query = PassFilter.searchQuery.value.trim()
        if (query.isNotEmpty()) {
            val guest = when (val info = pass.guestInfo) {
                is GuestInfo.Human -> info.selectedUser?.fullName
                is GuestInfo.Auto -> info.apiVehicle?.plateNumber
            }
            if (listOfNotNull(pass.title, pass.comment, guest).none { it.contains(query, true) }) return false
        }
        if (PassFilter.cabinets.isNotEmpty() && PassFilter.cabinets.none { it.id == pass.cabinetId }) return false
        if (PassFilter.lifeTypes.isNotEmpty() && pass.lifeType !in PassFilter.lifeTypes) return false
        if (PassFilter.statuses.isNotEmpty() && pass.status !in PassFilter.statuses) return false
        PassFilter.startDate?.let { if (pass.startsAt.before(it)) return false }
        PassFilter.endDate?.let { if ((pass.expiresAt ?: pass.startsAt).after(it)) return false }
        return true
    }
}
