/*
 * Pairs an optional display name with the date of one event.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class PassEvent(
    val displayName: String?,
    val date: Date
) : BaseModel()
