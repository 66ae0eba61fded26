/*
 * Pairs a numeric Long id with a name as a BaseModel.
 */
package kz.mirevel.bureau.core.network.model

data class ApiGroup(
    val id: Long,
    val name: String
) : BaseModel()
