/*
 * Carries the string ids of messages to report as read.
 */
package kz.mirevel.bureau.core.network.model

data class ReadMessageData(
        val readedMessageIds: List<String>
) : BaseModel()
