/*
 * Repeats ApiTenant's fields and adds the tenant's addresses, but does not extend ApiTenant.
 */
package kz.mirevel.bureau.core.network.model

data class ApiTenantFull(
    val id: Long,
    val name: String,
    val phone: String,
    val email: String,
    val isBlocked: Boolean,
    val groups: List<ApiGroup>,
    val addresses: List<ApiAddress>
): BaseModel()
