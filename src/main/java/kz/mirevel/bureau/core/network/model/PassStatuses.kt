/*
 * Wraps the newly assigned pass status, which PassHistory reads to build display events.
 */
package kz.mirevel.bureau.core.network.model

data class PassStatuses(
    val newStatus: PassStatus
) : BaseModel()
