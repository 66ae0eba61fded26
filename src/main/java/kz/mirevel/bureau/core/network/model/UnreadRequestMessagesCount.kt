package kz.mirevel.bureau.core.network.model

/**
 * Two independent unread counters; unlike its sibling models, this does not extend BaseModel.
 */
data class UnreadRequestMessagesCount(
    val onObject: Int,
    val personalRequests: Int,
)
