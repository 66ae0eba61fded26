/*
 * A tenant reduced to an id and a name.
 */
package kz.mirevel.bureau.core.network.model

data class ShortTenant(
    val id: Long,
    val name: String,
) : BaseModel()
