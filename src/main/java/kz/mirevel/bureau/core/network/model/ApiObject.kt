/*
 * An object from the API whose id also serves as its SelectableItem id.
 */
package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.core.network.SelectableItem

data class ApiObject(
    override val id: String,
    val name: String
) : BaseModel(), SelectableItem
