package kz.mirevel.bureau.core.network.model

/**
 * Two independent unread counters.
 */
data class UnreadRequestMessagesCount(
    val onObject: Int,
    val personalRequests: Int,
) : BaseModel()
