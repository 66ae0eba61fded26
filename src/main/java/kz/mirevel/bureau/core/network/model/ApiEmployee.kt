package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.core.network.SelectableItem

data class ApiEmployee(
    override val id: String,
    val firstName: String,
    val lastName: String,
    val patronymic: String?
) : BaseModel(), SelectableItem {

    /**
     * With lastName "L", firstName "F" and a null patronymic this gives "L F " with a trailing
     * space.
     */
    val fullName get() = "$lastName $firstName ${patronymic ?: ""}"
}
