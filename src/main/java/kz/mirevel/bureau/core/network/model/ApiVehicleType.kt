/*
 * Pairs a numeric vehicle type id with its name.
 */
package kz.mirevel.bureau.core.network.model

data class ApiVehicleType(
    val id: Long,
    val name: String
) : BaseModel()
