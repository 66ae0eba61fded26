/*
 * Network model of a pass as the API returns it. toPass turns it into the domain Pass, and the
 * caller must supply the guest type and guest info because the payload carries neither.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import java.util.Date

data class ApiPass(
    val id: String,
    val createdAt: Date,
    val updatedAt: Date,
    val userId: String,
    val objectId: String,
    val cabinetId: String,
    val name: String?,
    val comment: String,
    val tags: List<String>,
    val visitTime: Date?,
    val beginTime: Date,
    val endTime: Date?,
    val lifeType: PassLifeType,
    val status: PassStatus,
    val plateNumber: String?
) : BaseModel(), Serializable {

    /**
     * Copies fields straight across, mapping name to title and beginTime/endTime to
     * startsAt/expiresAt; userId, updatedAt, visitTime and plateNumber are left out of the Pass.
     */
    fun toPass(
        guestType: GuestType,
        guestInfo: GuestInfo
    ): Pass = Pass(
        id = id,
        title = name,
        startsAt = beginTime,
        expiresAt = endTime,
        createdAt = createdAt,
        comment = comment,
        status = status,
        lifeType = lifeType,
        guestType = guestType,
        guestInfo = guestInfo,
        tags = tags,
        objectId = objectId,
        cabinetId = cabinetId
    )
}
