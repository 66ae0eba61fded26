/*
 * Holds a detailed address split into city, street, house, building, block and office parts.
 */
package kz.mirevel.bureau.core.network.model

data class ApiAddressFull(
    val id: Long,
    val city: String,
    val street: String,
    val house: String,
    val building: String,
    val block: String,
    val office: String,
    val name: String,
    val tenants: List<AddressTenant>,
    val `object`: AddressObject
) : BaseModel() {

    /**
     * Nested records give each tenant and the owning object an id and a name.
     */
    data class AddressTenant(
        val id: Long,
        val name: String
    ) : BaseModel()

    data class AddressObject(
        val id: Long,
        val name: String
    ) : BaseModel()
}
