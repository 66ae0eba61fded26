/*
 * Holds one pass with its times, status, tags and history, and builds a FullPass from it once the
 * caller supplies guest type and guest info.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import java.util.Date

data class ApiFullPass(
    val id: String,
    val createdAt: Date,
    val updatedAt: Date,
    val userId: String,
    val objectId: String,
    val name: String?,
    val comment: String,
    val tags: List<String>,
    val visitTime: Date?,
    val beginTime: Date,
    val endTime: Date?,
    val lifeType: PassLifeType,
    val status: PassStatus,
    val plateNumber: String?,
    val history: List<PassHistory>
) : BaseModel(), Serializable {

    /**
     * userId, updatedAt, visitTime and plateNumber are dropped and only the guest details come
     * from the arguments.
     */
    fun toFullPass(
        guestType: GuestType,
        guestInfo: GuestInfo
    ): FullPass {
        // Arguments are positional, so their order must match FullPass's parameters, or same-typed
        // values such as beginTime and createdAt get swapped silently.
        return FullPass(
            id,
            name,
            beginTime,
            endTime,
            createdAt,
            comment,
            status,
            lifeType,
            guestType,
            guestInfo,
            tags,
            objectId,
            history
        )
    }
}
