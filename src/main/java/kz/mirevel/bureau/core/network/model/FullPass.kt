/*
 * Holds one pass with its dates, status, guest type and details, tags and object id, together with
 * its history entries; title and expiresAt may be null.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import java.util.Date

data class FullPass(
    val id: String,
    val title: String?,
    val startsAt: Date,
    val expiresAt: Date?,
    val createdAt: Date,
    val comment: String,
    val status: PassStatus,
    val lifeType: PassLifeType,
    val guestType: GuestType,
    val guestInfo: GuestInfo,
    val tags: List<String>,
    val objectId: String,
    val history: List<PassHistory>,
) : BaseModel(), Serializable
