/*
 * Holds an address record that references an object by id and carries a blocked flag.
 */
package kz.mirevel.bureau.core.network.model

data class ApiAddress(
    val id: Long,
    val name: String,
    val objectId: Long,
    val isBlocked: Boolean
) : BaseModel()
