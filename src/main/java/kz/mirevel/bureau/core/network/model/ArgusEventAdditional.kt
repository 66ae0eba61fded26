/*
 * Carries an event's creation time, optional description and a list of photo strings.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class ArgusEventAdditional(
    val createdAt: Date,
    val description: String?,
    val photos: List<String>
) : BaseModel()
