/*
 * Timestamped request status change, converted to the same PassEvent type used for pass history.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class RequestHistory(
        val date: Date,
        val statuses: RequestStatuses
) : BaseModel() {
    fun toPassEvent() = PassEvent(statuses.newStatus.toStr(), date)
}
