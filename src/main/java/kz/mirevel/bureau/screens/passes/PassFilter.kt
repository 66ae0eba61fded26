/*
 * Holds the pass-list filter as one shared object for the whole process. Only searchQuery is
 * Compose state. The other fields are plain vars, so observers learn of changes to them only when
 * makeChanged fires onChanged.
 */
package kz.mirevel.bureau.screens.passes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Date
import kz.mirevel.bureau.base.SingleLiveEvent
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassStatus

object PassFilter {

    val searchQuery: MutableState<String> = mutableStateOf("")

    var cabinets: List<ApiCabinet> = emptyList()

    var lifeTypes: List<PassLifeType> = emptyList()

    var statuses: List<PassStatus> = emptyList()

    var startDate: Date? = null
    var endDate: Date? = null

    val onChanged = SingleLiveEvent<Long>()

    /**
     * Posts the current time, so each call normally sends a new value to observers.
     */
    fun makeChanged() {
        onChanged.value = System.currentTimeMillis()
    }

    /**
     * Counts active filter groups, not selected items, and searchQuery is not counted. For
     * example, two cabinets and a start date give 2; the maximum is 5.
     */
    fun getCount(): Int {

        var count = 0

        if (cabinets.isNotEmpty()) {
            count++
        }

        if (lifeTypes.isNotEmpty()) {
            count++
        }

        if (statuses.isNotEmpty()) {
            count++
        }

        if (startDate != null) {
            count++
        }

        if (endDate != null) {
            count++
        }

        return count
    }

}
