/*
 * Wraps either an employee or a user record as one serializable selection, so callers read a name
 * and id without checking which kind was chosen.
 */
package kz.mirevel.bureau.ui

import java.io.Serializable
import kz.mirevel.bureau.core.network.model.ApiEmployee
import kz.mirevel.bureau.core.network.model.ApiUser

sealed class UISelectedUser : Serializable {
    val fullName: String
        get() = when(this) {
            is Employee -> item.fullName
            is User -> user.getFullName()
        }

    val id: String
        get() = when(this) {
            is Employee -> item.id
            is User -> user.id
        }

    data class Employee(val item: ApiEmployee): UISelectedUser()
    data class User(val user: ApiUser): UISelectedUser()
}
