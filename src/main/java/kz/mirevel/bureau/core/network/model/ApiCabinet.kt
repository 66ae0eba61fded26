/*
 * A cabinet as the API returns it: its id and name.
 */
package kz.mirevel.bureau.core.network.model

data class ApiCabinet(
    val id: String,
    val name: String
) : BaseModel()
