/*
 * Groups one request's target object, data, type, name, status and history with its
 * unreadedMessages count.
 */
package kz.mirevel.bureau.core.network.model

data class ApiFullRequest(
    val id: String,
    val toObjectId: String,
    val data: RequestData,
    val type: RequestType,
    val name: String,
    val status: RequestStatus,
    val history: List<RequestHistory>,
    val unreadedMessages: Int
) : BaseModel()
