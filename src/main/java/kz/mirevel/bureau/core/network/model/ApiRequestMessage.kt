/*
 * Immutable record of one message in a request, with sender, text and read flag.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class ApiRequestMessage(
    val id: String,
    val createdAt: Date,
    val text: String,
    val userName: String,
    val isReaded: Boolean,
    val fromUserId: String
): BaseModel()
