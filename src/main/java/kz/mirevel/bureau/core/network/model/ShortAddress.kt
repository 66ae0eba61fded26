/*
 * Holds an address's id and name and its object's id.
 */
package kz.mirevel.bureau.core.network.model

data class ShortAddress(
    val id: Long,
    val name: String,
    val objectId: Long,
) : BaseModel()
