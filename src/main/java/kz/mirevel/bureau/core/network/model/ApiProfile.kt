/*
 * Network model of a user profile, with helpers for the display name and role checks.
 */
package kz.mirevel.bureau.core.network.model

data class ApiProfile(
    val id: String,
    val lastName: String,
    val firstName: String,
    val email: String?,
    val objectId: String?,
    val phone: String,
    val visibleOptions: VisibleOptions,
    val currentDevice: CurrentDevice,
    val unreadRequestMessagesCount: UnreadRequestMessagesCount,
    val role: String
) : BaseModel() {

    /**
     * Puts the last name first, then a single space, then the first name.
     */
    fun toFullName(): String = "$lastName $firstName"

    /**
     * The role checks compare exact, case-sensitive strings, so any other role value makes all
     * three return false.
     */
    fun isUser(): Boolean = role == "user"

    fun isModerator(): Boolean = role == "moderator"

    fun isAdmin(): Boolean = role == "administrator"
}
