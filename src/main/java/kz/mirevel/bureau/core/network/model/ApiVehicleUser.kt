/*
 * Holds just the string id of the user linked to a vehicle.
 */
package kz.mirevel.bureau.core.network.model

data class ApiVehicleUser(
    val id: String,
) : BaseModel()
