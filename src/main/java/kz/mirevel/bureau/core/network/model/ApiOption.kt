/*
 * Option record whose guestType field holds a list of integer codes.
 */
package kz.mirevel.bureau.core.network.model

data class ApiOption(
    val id: Long,
    val name: String,
    val icon: String,
    val guestType: List<Int>
): BaseModel()
