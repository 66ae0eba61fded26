/*
 * Wraps the new request status that RequestHistory turns into a display label.
 */
package kz.mirevel.bureau.core.network.model

data class RequestStatuses(
        val newStatus: RequestStatus
) : BaseModel()
