/*
 * Data class for a tenant with contact details, a blocked flag and groups.
 */
package kz.mirevel.bureau.core.network.model

data class ApiTenant(
    val id: Long,
    val name: String,
    val phone: String,
    val email: String,
    val isBlocked: Boolean,
    val groups: List<ApiGroup>
): BaseModel()
