/*
 * Holds a user's id and names, usable as a selectable item and convertible for UI selection.
 */
package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.core.network.SelectableItem
import kz.mirevel.bureau.ui.UISelectedUser

data class ApiUser(
    override val id: String,
    val firstName: String,
    val lastName: String,
): BaseModel(), SelectableItem {
    fun getFullName(): String {
        // Puts the last name first, joined to the first name by one space.
        return lastName + " " + firstName
    }
}

fun ApiUser.toUiSelectedUser(): UISelectedUser {
    return UISelectedUser.User(this)
}
