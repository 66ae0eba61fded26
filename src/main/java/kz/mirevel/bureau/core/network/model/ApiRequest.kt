/*
 * Immutable data class that holds one request's contact details, title, type, status, creation
 * time and unread message count.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class ApiRequest(
    val id: String,
    val name: String,
    val phone: String,
    val title: String,
    val type: RequestType,
    val status: RequestStatus,
    val createdAt: Date,
    val unreadedMessages: Int
): BaseModel()
