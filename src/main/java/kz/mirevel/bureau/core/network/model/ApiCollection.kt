/*
 * Wraps a list of values of any type under a collection field.
 */
package kz.mirevel.bureau.core.network.model

data class ApiCollection<T>(
    val collection: List<T>
) : BaseModel()
