/*
 * Holds one pass with the same fields as FullPass, minus the history list and plus cabinetId;
 * title and expiresAt may be null.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import java.util.Date

data class Pass(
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
    val cabinetId: String
) : Serializable, BaseModel()
