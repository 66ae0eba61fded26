/*
 * Passes a new comment and photos for one event straight to the events service.
 */
package kz.mirevel.bureau.screens.argus_events.comment

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.service.ArgusEventsService

class EventAddCommentViewModel(
    private val argusEventsService: ArgusEventsService
) : BaseViewModel() {

    /**
     * Suspends until the service call ends, and any exception reaches the caller.
     */
    suspend fun save(id: String, comment: String, photos: List<String>) {
        argusEventsService.addData(id, comment, photos)
    }
}
