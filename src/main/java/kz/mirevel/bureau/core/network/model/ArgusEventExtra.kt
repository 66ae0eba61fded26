/*
 * Carries the plate number attached to an event as extra data.
 */
package kz.mirevel.bureau.core.network.model

data class ArgusEventExtra(
    val plateNumber: String
) : BaseModel()
