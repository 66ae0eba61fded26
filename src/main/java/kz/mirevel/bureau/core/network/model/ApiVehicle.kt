/*
 * Describes a vehicle by plate number, optional model name and notes, and its linked user.
 */
package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.core.network.SelectableItem

data class ApiVehicle(
    override val id: String,
    val plateNumber: String,
    val modelName: String?,
    val notes: String?,
    val user: ApiVehicleUser,
) : BaseModel(), SelectableItem
