/*
 * Timestamped pass status change that turns into a PassEvent carrying the new status's display
 * label.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class PassHistory(
        val date: Date,
        val statuses: PassStatuses
) : BaseModel() {
    fun toPassEvent() = PassEvent(statuses.newStatus.toStr(), date)
}
