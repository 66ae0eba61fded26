package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.core.network.SelectableItem
import kz.mirevel.bureau.ui.UISelectedUser

data class ApiEmployee(
    override val id: String,
    val firstName: String,
    val lastName: String,
    val patronymic: String?
) : BaseModel(), SelectableItem {

    /**
     * Joins the names in last, first, patronymic order; a null patronymic becomes empty, so the
     * text ends with a trailing space.
     */
    val fullName get() = "$lastName $firstName ${patronymic ?: ""}"
}

/**
 * Wraps this employee as the Employee variant of UISelectedUser.
 */
fun ApiEmployee.toUiSelectedUser(): UISelectedUser = UISelectedUser.Employee(this)
