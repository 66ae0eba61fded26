/*
 * Holds a timestamped event with a checkpoint, an extra payload and additional data entries.
 */
package kz.mirevel.bureau.core.network.model

import java.util.Date

data class ApiArgusEvent(
    val id: String,
    val createdAt: Date,
    val extra: ArgusEventExtra,
    val checkpoint: String,
    val additionalData: List<ArgusEventAdditional>
) : BaseModel()
